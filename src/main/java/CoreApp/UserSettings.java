/*
 * Holds one user's settings: username, key, server IP and port, game path and a vector of paths.
 * Each is kept in a protected field and set through its own setter; all but the vector also have a
 * getter.
 */
package CoreApp;

import java.util.Vector;

public class UserSettings {
    //Détail de la class :
    /*
     * Contient les informations générales de l'utilisateur
     * (user, key, serveur, port, gamepath et virtualpath)
     * */

    //Variables principales
    protected String username;
    protected String key;
    protected String ipSrv;
    /**
     * Stays 0 until setPortSrv is called, since Java int fields default to 0.
     */
    protected int portSrv;
    protected String gamePath;
    protected Vector<String> vPath;

    //Setter & Getter
    public void setUsername(String username){
        this.username = username;
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setIpSrv(String ipSrv){
        this.ipSrv = ipSrv;
    }

    public void setPortSrv(int portSrv){
        this.portSrv = portSrv;
    }

    public void setGamePath(String gamePath){
        this.gamePath = gamePath;
    }

    /**
     * Keeps the caller's vector itself, not a copy, so later changes the caller makes to it show
     * through here.
     */
    public void setvPath(Vector<String> vPath){
        this.vPath = vPath;
    }

    public String getUsername(){
        return this.username;
    }

    public String getKey(){
        return this.key;
    }

    public String getIpSrv(){
        return this.ipSrv;
    }

    public int getPortSrv(){
        return this.portSrv;
    }

    public String getGamePath(){
        return this.gamePath;
    }
}
