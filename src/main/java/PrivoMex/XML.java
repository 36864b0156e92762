package PrivoMex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The constructor picks the mode. Mode 1 builds a new document in memory and writes it out with
 * sauvegardeFichier. Mode 0 parses the file again on every lookup. A method called in the wrong
 * mode does nothing and returns its default.
 */
public class XML {
    //Détail de la class :
    /*
     * Cette classe permet de gérer les fichier XML, lecture, ajout, modification
     * 
     * 
     */

    //variable de classe
    protected Element racine;
    protected Document document;
    protected String nomFichierXML;
    protected Element elementVar;
    /**
     * Each instance parses with a builder that does not resolve external entities or load external
     * DTDs.
     */
    protected SAXBuilder sxb = creerSaxBuilder();
    protected int mode;

    //Parseur configuré pour ne pas résoudre les entités et DTD externes
    private static SAXBuilder creerSaxBuilder(){
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    //setter
    public void setRacine(Element racine){
        this.racine = racine;
    }
    
    public void setDocument(Document document){
        this.document = document;
    }

    public void setNomFichierXML(String nomFichierXml){
        this.nomFichierXML = nomFichierXml;
    }

    public void setElementVar(Element elementVar){
        this.elementVar = elementVar;
    }
    
    public void setMode(int mode){
        this.mode = mode;
    }

    //getter
    public Element getRacine(){
        return this.racine;
    }
    
    public Document getDocument(){
        return this.document;
    }

    public String getNomFichierXML(){
        return this.nomFichierXML;
    }

    public Element getElementVar(){
        return this.elementVar;
    }

    public SAXBuilder getSxb(){
        return this.sxb;
    }

    public int getMode(){
        return this.mode;
    }

    //Constructeur de la classe :
    public XML(String nomFichier, String nomDonnee){ //Mode 1 - Prends en compte le fait que l'on va retenir des données
        setRacine(new Element(nomDonnee));
        setDocument(new Document(racine));
        setNomFichierXML(nomFichier);
        setMode(1);
    }

    public XML(String nomFichier){ //Mode 0 - Prends en compte que l'on va juste lire des données
        setNomFichierXML(nomFichier);
        setMode(0);
    }


    //---------------------------------- [MODE 1] ----------------------------


    public void ajoutElement(String nomElement){
        // This sets elementVar, which later ajoutContenu and ajoutAttribut calls write into. They
        // need at least one ajoutElement call first, because elementVar starts null.
        if(this.getMode()==1){
            setElementVar(new Element(nomElement));
            getRacine().addContent(elementVar);
        }
    }

    /**
     * Adds a child with text and one attribute under the element last created by ajoutElement.
     */
    public void ajoutContenu(String nomElement, String contenu, String typeAttribut, String contenuAttribut){
        if(this.getMode()==1){
            Attribute type = new Attribute(typeAttribut,contenuAttribut);
            Element elementContenu = new Element(nomElement);
            elementContenu.setText(contenu);
            elementContenu.setAttribute(type);

            getElementVar().addContent(elementContenu);
        }
    }

    public void ajoutContenu(String nomElement, String contenu){
        if(this.getMode()==1){
            Element elementContenu = new Element(nomElement);
            elementContenu.setText(contenu);

            getElementVar().addContent(elementContenu);
        }
    }

    public void ajoutAttribut(String typeAttribut, String contenuAttribut){
        if(this.getMode()==1){
            Attribute type = new Attribute(typeAttribut,contenuAttribut);
            getElementVar().setAttribute(type);
        }
    }

    /**
     * Returns null outside mode 0, when the root has no nomElement child, or when the attribute is
     * absent. If the file cannot be parsed, the placeholder root "Parse" stays in place, so the
     * lookup finds nothing.
     */
    public String voirAttribut(String nomElement, String nomAttribut){
        String donnee = null;
        if(this.getMode()==0){
            
            //Création de la racine
            setRacine(new Element("Parse"));

            //Création du Document
            setDocument(new Document(racine));

            //lecture du fichier XML
            try{setDocument(getSxb().build(new File(getNomFichierXML())));}catch (Exception e) {}

            //On déclare
            setRacine(getDocument().getRootElement());

            //Lecture de l'attribut
            try {
                donnee = getRacine().getChild(nomElement).getAttributeValue(nomAttribut);
            }catch (Exception e){}
            
        }
        return donnee;
    }

    /**
     * Writes only in mode 1. IOExceptions are caught and ignored, so the caller gets no result.
     */
    public void sauvegardeFichier(){
        if(this.getMode()==1){
            try(FileOutputStream FOS = new FileOutputStream(getNomFichierXML())){
                //Enregistrement du fichier, fermé même si l'écriture échoue
                XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
                sortie.output(getDocument(),FOS);
            }catch (IOException e){}
        }
    }

    //---------------------------------- [MODE 0] ----------------------------

    public String parserFichier(String groupeDonnee, String DonneePrecise){
        // The string "NULL" is the not-found value. Every matching group overwrites donnee, so the
        // last group decides. With three groups, the third one's child text is returned, or "NULL"
        // if that group lacks the child.
        String donnee = "NULL";
        if(this.getMode()==0){
            
            //Création de la racine
            setRacine(new Element("Parse"));

            //Création du Document
            setDocument(new Document(racine));

            //lecture du fichier XML
            try{setDocument(getSxb().build(new File(getNomFichierXML())));}catch (Exception e) {}

            //On déclare
            setRacine(getDocument().getRootElement());

            //On déclare qu'une liste
            List listGroupes = getRacine().getChildren(groupeDonnee);

            //Dans le corp de ce groupe de donnée, on parcoure l'arborescence afin de récupérer les données du groupe voulu
            Iterator i = listGroupes.iterator();
            while(i.hasNext()){ 
              try{
                Element courant = (Element)i.next();
                donnee = courant.getChild(DonneePrecise).getText();
              }catch (Exception e){donnee = "NULL";}
            }
        }
        return donnee;
    }


    /**
     * Outside mode 0 this returns "NULL". In mode 0, getChildText returns a real null when the
     * child is absent.
     */
    public String parserFichier(String DonneePrecise){
        String donnee = "NULL";
        if(this.getMode()==0){
            
            //Création de la racine
            setRacine(new Element("Parse"));

            //Création du Document
            setDocument(new Document(racine));

            //lecture du fichier XML
            try{setDocument(getSxb().build(new File(getNomFichierXML())));}catch (Exception e) {}

            //On déclare
            setRacine(getDocument().getRootElement());
                donnee = getRacine().getChildText(DonneePrecise);
        }
        return donnee;
    }

    /**
     * Replaces the whole file with the string as given, whatever the mode, using the platform
     * default charset.
     */
    public void enregistrementDonneesXMLBrute(String dataXML) throws IOException {
         try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getNomFichierXML()))) {
             writer.write(dataXML);
         }
    }

    /**
     * Lines are joined with no separator, so "a" and "b" on two lines give "ab". A missing file
     * gives "".
     */
    public String recuperationDonneesXMLBrute(){
        String dataXML = "";
        try {
            File myObj = new File(this.getNomFichierXML());
            Scanner myReader = new Scanner(myObj);
            while (myReader.hasNextLine()) {
                dataXML += myReader.nextLine();
            }
            myReader.close();
          } catch (FileNotFoundException e) {
                e.printStackTrace();
          }
          return dataXML;
    }

    /**
     * Each direct child of the root's balise element becomes "name|trimmed text", e.g. <Save> x
     * </Save> gives "Save|x". If anything fails, including a missing balise, this returns what was
     * collected so far. This method ignores the mode.
     */
    public Vector<String> parsageAmelioree(String balise){
        //Initialisation des variables
        Vector<String> vElement = new Vector<>();
        try{

            //On créer un fichier
            File inputFile = new File(this.getNomFichierXML());

            //On appelle la class SAXBuilder (le parseur fourni par la librairie)
            SAXBuilder saxBuilder = creerSaxBuilder();

            //On créer notre document (un arbre extensible)
            Document document = saxBuilder.build(inputFile);

            //Racine filesave
            Element rootElement = document.getRootElement();

            //oN déclare la balise parsée
            Element pathElement = rootElement.getChild(balise);

            //On parcours le contenu de la balise afin de récupérer ce qu'elle contient
            List<Element> lElements = pathElement.getChildren();

            //On parcours tous les éléments
            for(Element element : lElements){

                    //Récupération de la balise
                    String elementBalise = element.getName();

                    //Récuperation du contenu
                    String elementContenu = element.getTextTrim();

                    //On enregistre dans un vecteur.
                    vElement.add(elementBalise+"|"+elementContenu);
            }
            return vElement;

        }catch(Exception e){
            e.printStackTrace();
            return vElement;
        }
    }


    public static void main(String arg[]){

        // The mode 1 constructor is used here only to set the file name, since parsageAmelioree
        // does not check the mode.
        XML XML = new XML("/home/utilisateur/Bureau/settings.conf","settings");

        Vector<String> vElement = XML.parsageAmelioree("Path");

        System.out.println(vElement.get(0));
    }
    
}
