/*
 * Builds a configured Printing from three XML sources: a master document with one row of report
 * settings, a detail document with one row per printed column, and a data document holding the
 * rows to print. init reads the master first because, in TEST mode, its URL_XMLTEST value replaces
 * the data URL, and its PRIMARY_COLUMN names the tag that counts data rows. Report settings fall
 * back to defaults when a tag is missing or can't be parsed. Each detail row then becomes a
 * PrintColumn added to the Printing before write is called. init overwrites urlXmlData in TEST
 * mode, so later calls keep the test URL.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Dimension;

public class PrintingInterfaceTable {
    String urlXmlData = "";
    String urlXmlMaster = "";
    String urlXmlDetail = "";
    public Dimension frameSize;
    
    public PrintingInterfaceTable(String urlXmlData, String urlXmlMaster, String urlXmlDetail){
        this.urlXmlData = urlXmlData;
        this.urlXmlMaster = urlXmlMaster;
        this.urlXmlDetail = urlXmlDetail;
        this.frameSize = new Dimension();
    }

    /**
     * Exceptions come through from XmlHandle when a document can't be fetched or parsed, and from
     * Color.decode when a colour tag holds text it can't decode.
     */
    public Printing init(RunMode mode) throws Exception {
        XmlHandle xmlMaster = new XmlHandle(this.urlXmlMaster);
        // Both documents are counted by PRINTING_NAME occurrences, but only the detail count is
        // used below, as the number of column rows.
        xmlMaster.setRowCount("PRINTING_NAME");
        XmlHandle xmlDetail = new XmlHandle(this.urlXmlDetail);
        xmlDetail.setRowCount("PRINTING_NAME");
        if(mode == RunMode.TEST){
            this.urlXmlData = xmlMaster.getItemStringTryCatch(0, "URL_XMLTEST");
        }
        XmlHandle xmlData = new XmlHandle(this.urlXmlData);
        // The data row count is the number of elements whose tag the master's PRIMARY_COLUMN
        // names.
        xmlData.setRowCount(xmlMaster.getItemStringTryCatch(0, "PRIMARY_COLUMN"));
        this.frameSize.setSize(xmlMaster.getItemIntTryCatch(0, "TEST_WIDTH"), xmlMaster.getItemIntTryCatch(0, "TEST_HEIGHT"));
        
        Printing prt = new Printing(xmlData);
        prt.rowPerPage = xmlMaster.getItemIntTryCatch(0, "ROW_PERPAGE", 1);
        prt.primaryColumn = xmlMaster.getItemStringTryCatch(0, "PRIMARY_COLUMN");
        // Each band gets a capacity one above the detail row count, e.g. 7 column rows give 8.
        prt.maxPrintingHead = xmlDetail.getRowCount() + 1;
        prt.maxPrintingDetail = prt.maxPrintingHead;
        prt.maxPrintingFoot = prt.maxPrintingHead;
        prt.autoPrint = xmlMaster.getItemIntTryCatch(0, "AUTO_PRINT", 0) ==1;
        prt.autoCloseDlg = xmlMaster.getItemIntTryCatch(0, "AUTO_CLOSE", 0) ==1;
        prt.printerName = xmlMaster.getItemStringTryCatch(0, "PRINTER_NAMES");
        prt.paperWidth = xmlMaster.getItemDoubleTryCatch(0, "paper_width");
        prt.paperHeight = xmlMaster.getItemDoubleTryCatch(0, "paper_height");
        prt.frameWidth = xmlMaster.getItemDoubleTryCatch(0, "TEST_WIDTH");
        prt.frameHeight = xmlMaster.getItemDoubleTryCatch(0, "TEST_HEIGHT");
        // Called once the capacity, paper and frame fields are set; the band heights and the
        // report font are written only after it returns.
        prt.preAccept();
        prt.head.height = xmlMaster.getItemFloatTryCatch(0, "HEAD_HEIGHT", 1);
        prt.detail.height = xmlMaster.getItemFloatTryCatch(0, "DETAIL_HEIGHT", 1);
        prt.font.name = xmlMaster.getItemStringTryCatch(0, "FONT_NAME", "Tahoma");
        prt.font.size = xmlMaster.getItemIntTryCatch(0, "FONT_SIZE", 10);
        // Letters may appear in any order and case, e.g. "bu" sets bold and underline; a missing
        // tag sets no flags.
        String bius = xmlMaster.getItemStringTryCatch(0, "FONT_BIUS").toUpperCase();
        if(bius.indexOf("B") >= 0){
            prt.font.b = true;
        }
        if(bius.indexOf("I") >= 0){
            prt.font.i = true;
        }
        if(bius.indexOf("U") >= 0){
            prt.font.u = true;
        }
        if(bius.indexOf("S") >= 0){
            prt.font.s = true;
        }
        // A value Color.decode can't read, such as a plain colour name, throws out of init.
        prt.font.color = Color.decode(xmlMaster.getItemStringTryCatch(0, "FONT_COLOR", "#000000"));
        // A value of 1, or a missing or non-integer value, gives 1; any other number, e.g. 2,
        // gives 0.
        if(xmlMaster.getItemIntTryCatch(0, "ORIENTATION", 1) == 1){
            prt.orientation = 1;
        }else{
            prt.orientation = 0;
        }
        PrintColumn pc = null;
        // Row i takes its values from the i-th occurrence of each tag in the detail document.
        for(int i=0;i<xmlDetail.getRowCount();i++){
            pc = new PrintColumn(xmlDetail.getItemStringTryCatch(i, "COLUMN_NAME"));
            // A blank COLUMN_DETAIL leaves pc.column as the constructor set it.
            if(!xmlDetail.getItemStringTryCatch(i, "COLUMN_DETAIL").trim().equals(""))
                pc.column = xmlDetail.getItemStringTryCatch(i, "COLUMN_DETAIL");
            pc.setPosition(xmlDetail.getItemIntTryCatch(i, "POSITION"));
            pc.text = xmlDetail.getItemStringTryCatch(i, "TEXT_DETAIL").trim();
            pc.setColumnType(xmlDetail.getItemStringTryCatch(i, "COLUMN_TYPE").toUpperCase());
            pc.setFormat(xmlDetail.getItemStringTryCatch(i, "TEXT_FORMAT").toUpperCase());
            // Defaults to -1 when absent, which is distinct from an explicit 0.
            pc.decDigit = xmlDetail.getItemIntTryCatch(i, "DEC_DIGIT", -1);
            pc.top = xmlDetail.getItemFloatTryCatch(i, "POINT_TOP");
            pc.left = xmlDetail.getItemFloatTryCatch(i, "POINT_LEFT");
            pc.width = xmlDetail.getItemFloatTryCatch(i, "POINT_WIDTH");
            pc.height = xmlDetail.getItemFloatTryCatch(i, "POINT_HEIGHT");
            pc.setAlign(xmlDetail.getItemStringTryCatch(i, "ALIGN").toUpperCase());
            pc.setValign(xmlDetail.getItemStringTryCatch(i, "VALIGN").toUpperCase());
            // Blank values leave bgColor and lineColor as PrintColumn sets them, while a blank
            // font colour falls back to the report colour below.
            if(!xmlDetail.getItemStringTryCatch(i, "BG_COLOR").trim().equals("")){
                pc.bgColor = Color.decode(xmlDetail.getItemStringTryCatch(i, "BG_COLOR"));
            }
            if(!xmlDetail.getItemStringTryCatch(i, "LINE_COLOR").trim().equals("")){
                pc.lineColor = Color.decode(xmlDetail.getItemStringTryCatch(i, "LINE_COLOR"));
            }
            pc.font.name = xmlDetail.getItemStringTryCatch(i, "FONT_NAME").trim();
            pc.font.size = xmlDetail.getItemIntTryCatch(i, "FONT_SIZE");
            if(!xmlDetail.getItemStringTryCatch(i, "FONT_COLOR").trim().equals("")){
                pc.font.color = Color.decode(xmlDetail.getItemStringTryCatch(i, "FONT_COLOR"));
            }else{
                pc.font.color = prt.font.color;
            }
            // "DEFAULT" in any case takes the report's style letters instead of the column's own;
            // otherwise letters only switch flags on, never off.
            if(!xmlDetail.getItemStringTryCatch(i, "FONT_BIUS").trim().toUpperCase().equals("DEFAULT")){
                bius = xmlDetail.getItemStringTryCatch(i, "FONT_BIUS").toUpperCase();
                if(bius.indexOf("B") >= 0){
                    pc.font.b = true;
                }
                if(bius.indexOf("I") >= 0){
                    pc.font.i = true;
                }
                if(bius.indexOf("U") >= 0){
                    pc.font.u = true;
                }
                if(bius.indexOf("S") >= 0){
                    pc.font.s = true;
                }
            }else{
                pc.font.b = prt.font.b;
                pc.font.i = prt.font.i;
                pc.font.u = prt.font.u;
                pc.font.s = prt.font.s;
            }
            // Any value but 1, including a missing tag, makes the column invisible.
            pc.visible = (xmlDetail.getItemIntTryCatch(i, "VISIBLE") == 1);
            prt.addColumn(pc);
        }
        // write runs only after every column has been added.
        prt.write();
        return prt;
   }
    
}
