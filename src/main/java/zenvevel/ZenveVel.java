/*
 * Entry point: builds master and detail request URLs for a fixed printing name and connection
 * index 0, then passes them to a new PrintingApplet.
 */
package zenvevel;

public class ZenveVel{
    public static void main(String[] args) {
        CallPA();
    }
    
    private static void CallPA(){
        int conIndex = 0;
        String printingName = "dept_printbook_auto";
        // The two requests differ only in the printing_table parameter.
        String urlXmlMaster = "http://localhost/CEN/GCOOP/Saving/ZenveVel/xml_printing_master.aspx?con_index=" + conIndex + "&printing_name=" + printingName + "&printing_table=master";
        String urlXmlDetail = "http://localhost/CEN/GCOOP/Saving/ZenveVel/xml_printing_master.aspx?con_index=" + conIndex + "&printing_name=" + printingName + "&printing_table=detail";
        new PrintingApplet(urlXmlMaster, urlXmlDetail);
    }
    
}
