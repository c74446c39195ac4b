/*
 * Loads one XML document from a URL with a DOM parser that skips external entities and DTDs, then
 * reads values by tag name and occurrence index. Tag names are lower-cased before lookup, so
 * callers may pass them in any case. The typed getters parse the text returned by getItemString,
 * and each TryCatch variant turns any failure into a default supplied by the caller. rowCount
 * stays 0 until setRowCount counts the elements of a key tag; getRowCount only returns that stored
 * number.
 */
package zenvevel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlHandle {
    private Document document;
    public int rowCount;
    /**
     * Starts null, so unless a caller sets it, setRowCount lower-cases the key tag like every
     * other lookup.
     */
    public XmlType xmlType = null;
    
    private String doubleQuote = "";
    private String singleQuote = "";
    
    public XmlHandle(String urlXml){
        init(urlXml);
    }
    
    /**
     * Loads testXmlUrl in TEST mode and xmlUrl otherwise.
     */
    public XmlHandle(String xmlUrl, String testXmlUrl, RunMode mode){
        if(mode == RunMode.TEST){
            init(testXmlUrl);
        }else{
            init(xmlUrl);
        }
    }
    
    /**
     * If fetching or parsing fails, the error is printed and thrown on as a RuntimeException.
     */
    public void init(String xmlUrl){
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs from the fetched document
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = null;
        try{
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder = builderFactory.newDocumentBuilder();
        }catch(ParserConfigurationException e){
            System.out.println("error_00 " + e);
        }
        try{
            // The string is taken as a URI and fetched by the parser.
            this.document = builder.parse(xmlUrl);
        }catch(SAXException | IOException ex){
            this.document = null;
            System.out.println("error_01 " + ex);
            throw new RuntimeException(ex);
        }
        
    }
    
    public void setRowCount(String primaryName){
        // Counts matches anywhere in the document, e.g. three printing_name elements at any depth
        // give rowCount 3.
        String primary = (xmlType == XmlType.DATATABLE) ? primaryName.toUpperCase() : primaryName.toLowerCase();
        NodeList list = this.document.getElementsByTagName(primary);
        this.rowCount = list.getLength();
    }
    
    public int getRowCount(){
        return this.rowCount;
    }
    
    public String getItemString(int row, String column) throws Exception{
        column = column.toLowerCase();
        NodeList list = this.document.getElementsByTagName(column);
        // row is the occurrence index across the whole document, not within a parent; past the
        // last occurrence, item returns null and the next line throws.
        Element el = (Element)list.item(row);
        // An empty element has no first child and throws; if the first child is an element, its
        // node value is null and null is returned.
        String nodeValue = el.getFirstChild().getNodeValue();
        return nodeValue;
    }
    
    public String getItemStringTryCatch(int row, String column){
        return this.getItemStringTryCatch(row, column, "");
    }
    
    /**
     * Any failure, such as a missing tag, a row out of range or an empty element, returns
     * catchResult.
     */
    public String getItemStringTryCatch(int row, String column, String catchResult){
        try {
            return this.getItemString(row, column);
        } catch (Exception ex) {
            return catchResult;
        }
    }
    
    public int getItemInt(int row, String column) throws Exception{
        // Text like "12.5" or " 12" fails Integer.parseInt.
        return Integer.parseInt(this.getItemString(row, column));
    }
    
    public int getItemIntTryCatch(int row, String column){
        return this.getItemIntTryCatch(row, column, 0);
    }
    
    public int getItemIntTryCatch(int row, String column, int catchResult){
        try {
            return this.getItemInt(row, column);
        } catch (Exception ex) {
            return catchResult;
        }
    }
    
    public double getItemDouble(int row, String column) throws Exception{
        return Double.parseDouble(this.getItemString(row, column));
    }
    
    public double getItemDoubleTryCatch(int row, String column){
        return this.getItemDoubleTryCatch(row, column, 0);
    }
    
    public double getItemDoubleTryCatch(int row, String column, double catchResult){
        try {
            return this.getItemDouble(row, column);
        } catch (Exception ex) {
            return catchResult;
        }
    }
    
    public float getItemFloat(int row, String column) throws Exception{
        return Float.parseFloat(this.getItemString(row, column));
    }
    
    public float getItemFloatTryCatch(int row, String column){
        return this.getItemFloatTryCatch(row, column, 0);
    }
    
    public float getItemFloatTryCatch(int row, String column, float catchResult){
        try {
            return this.getItemFloat(row, column);
        } catch (Exception ex) {
            return catchResult;
        }
    }
    
    public Date getItemDate(int row, String column) throws Exception{
        // SimpleDateFormat.parse reads from the start and can accept extra characters after the
        // pattern; a new formatter is built on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US")).parse(this.getItemString(row, column));
    }
    
    public Date getItemDateTryCatch(int row, String column){
        // The fallback is built with the deprecated year-offset Date constructor, so each call
        // gets a new instance.
        return getItemDateTryCatch(row, column, new Date(1700 - 1900, 0, 1));
    }
    
    public Date getItemDateTryCatch(int row, String column, Date catchResult){
        try {
            return this.getItemDate(row, column);
        } catch (Exception ex) {
            return catchResult;
        }
    }
    
}
