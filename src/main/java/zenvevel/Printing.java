/*
 * Lays out a banded report from rows held by XmlHandle and draws it page by page, either into one
 * BufferedImage per page (write) or onto a caller's Graphics2D for a single page (print). Columns
 * are registered into head, detail and foot bands after preAccept has built those bands and set
 * rowCount and totalPage from rowPerPage. Each page is drawn head, then detail, then foot, and the
 * unformatted cell texts are cached in headText, detailText and footText. Foot SUMC totals and
 * "#c{...}" expressions read that cache, so the drawing order matters. postWrite formats each
 * value and draws it, and writeString places it in its box.
 */
package zenvevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.JOptionPane;

public class Printing {

    /**
     * Row source for DATA, SUM and "#x{...}" lookups; it also gets the row count and xmlType in
     * preAccept.
     */
    private XmlHandle xmlHandle;
    public String primaryColumn = "";
    /**
     * Counts every column accepted by addColumn, across all three bands.
     */
    private int columnCount = 0;
    /**
     * Rows drawn per page; it must be set before preAccept because it divides the row count there
     * and sets every detail row's page and slot.
     */
    public int rowPerPage = 0;
    public int rowCount = 0;
    public int totalPage = 0;
    public PrintingHead head = null;
    public PrintingDetail detail = null;
    public PrintingFoot foot = null;
    public PrintingFont font;
    public boolean autoPrint = false;
    public boolean autoCloseDlg = false;
    public String printerName = "";
    /**
     * Capacities for the band column arrays built in preAccept; adding more columns than these to
     * a band fails in addColumn.
     */
    public int maxPrintingHead = 20;
    public int maxPrintingDetail = 50;
    public int maxPrintingFoot = 20;
    public XmlType xmlType = XmlType.DATAWINDOW;
    public BufferedImage[] buffImage;
    public double paperWidth = 0;
    public double paperHeight = 0;
    /**
     * Unformatted text of each detail cell, indexed [row][detail column]; rebuilt by every print
     * or write call and read by getColumnText.
     */
    private String[][] detailText;
    private String[] headText;
    private String[] footText;
    /**
     * True while print() runs, so that postWrite draws only the page asked for; write() clears it
     * so that every page draws.
     */
    private boolean isPrint = false;
    private int indexPage = 0;
    /**
     * Zero-based page that print() is looping over, compared with indexPage in postWrite.
     */
    private int printCurrentPage = 0;
    public int orientation = 1;
    public double frameWidth = 0;
    public double frameHeight = 0;

    public Printing(XmlHandle xml) {
        xmlHandle = xml;
        font = new PrintingFont();
    }

    /**
     * Must run before any addColumn call, because the band column arrays are created here. Calling
     * it again replaces the bands and drops the columns already added. Example: 45 rows with
     * rowPerPage 20 gives ceil(2.25) = 3 pages.
     */
    public void preAccept() {
        head = new PrintingHead(maxPrintingHead);
        head.initPosition();
        foot = new PrintingFoot(maxPrintingFoot);
        foot.initPosition();
        detail = new PrintingDetail(maxPrintingDetail);
        detail.initPosition();

        // The xmlType is passed on before the row count is taken, so XmlHandle counts rows for the
        // same source type used later in inputFormat.
        xmlHandle.xmlType = xmlType;
        xmlHandle.setRowCount(primaryColumn);

        rowCount = xmlHandle.getRowCount();
        totalPage = (int) Math.ceil((double) rowCount / rowPerPage);
    }

    /**
     * Linear search by exact name within one band's filled slots; returns the slot index or -1.
     * The same name may exist in different bands.
     */
    public int indexOf(String name, Position p) {
        if (p == Position.HEAD) {
            for (int i = 0; i < head.count; i++) {
                if (name.equals(head.column[i].name)) {
                    return i;
                }
            }
        } else if (p == Position.FOOT) {
            for (int i = 0; i < foot.count; i++) {
                if (name.equals(foot.column[i].name)) {
                    return i;
                }
            }
        } else if (p == Position.DETAIL) {
            for (int i = 0; i < detail.count; i++) {
                if (name.equals(detail.column[i].name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends the column to the band named by its position, where any position other than HEAD or
     * FOOT goes to detail. A duplicate name within that band, or a full band array, ends in a
     * message dialog followed by System.exit(0).
     */
    public void addColumn(PrintColumn printObject) throws Exception {
        try {
            if (printObject.position == Position.HEAD) {
                if (indexOf(printObject.name, Position.HEAD) >= 0) {
                    throw new Exception("พบ object name: " + printObject.name + " ซ้ำ(head)");
                }
                head.column[head.count] = printObject;
                head.count++;
            } else if (printObject.position == Position.FOOT) {
                if (indexOf(printObject.name, Position.FOOT) >= 0) {
                    throw new Exception("พบ object name: " + printObject.name + " ซ้ำ(foot)");
                }
                foot.column[foot.count] = printObject;
                foot.count++;
            } else {
                if (indexOf(printObject.name, Position.DETAIL) >= 0) {
                    throw new Exception("พบ object name: " + printObject.name + " ซ้ำ(detail)");
                }
                detail.column[detail.count] = printObject;
                detail.count++;
            }
            this.columnCount++;

        } catch (Exception exx) {
            JOptionPane.showMessageDialog(null, exx.getMessage());
            System.exit(0);
            throw exx;
        }
    }

    /**
     * Formats with the column's own decimal digits; see the int overload.
     */
    private String inputFormat(String text, Format format, PrintColumn pc) {
        return this.inputFormat(text, format, pc.decDigit);
    }

    /**
     * Dispatches one display format. Any exception thrown by a converter is swallowed and the text
     * as it stood is returned, so bad data prints unformatted instead of stopping the page.
     */
    private String inputFormat(String text, Format format, int decDigit) {
        try {
            // DATATABLE date-times are rebuilt as the first 10 characters, a space, then
            // characters 11 to 18, which yields the "yyyy-MM-dd HH:mm:ss" shape that the date
            // parsers below expect.
            if (xmlType == XmlType.DATATABLE) {
                if (format == Format.TDATE || format == Format.MTHAI_DATE || format == Format.TIME) {
                    text = text.substring(0, 10) + " " + text.substring(11, 19);
                }
            }
            if (format == Format.DEFAULT) {
                return text;
            } else if (format == Format.DEC) {
                text = this.cnvNumberFormat(text, decDigit);
            } else if (format == Format.DEC_POINT) {
                text = this.cnvNumberWithPointFormat(text, decDigit);
            } else if (format == Format.TDATE) {
                text = this.cnvDateTh(text);
            } else if (format == Format.THAIBATH) {
                text = this.cnvNumberWord(text);
            } else if (format == Format.MTHAI_DATE) {
                text = this.cnvDatemonthTh(text);
            } else if (format == Format.AGE) {
                text = this.cnvBirthToAge(text);
            } else if (format == Format.LEVEL) {
                text = this.printLevel(text);
            } else if (format == Format.THAIWORD) {
                text = this.thaiword(text);
            } else if (format == Format.DEPT_ACC_MHD) {
                text = this.depAccount(text);
            } else if (format == Format.PERIOD_COUNT) {
                text = this.periodnum(text);
            } else if (format == Format.STAR_DEC_FIRST) {
                text = this.cnvMoneyAddStar(text);
            } else if (format == Format.TIME) {
                text = this.cnvtime(text);
            } else if (format == Format.LOANCONTRACT) {
                text = this.loancontract(text);
            } else if (format == Format.STAR_NEW_DEC_FIRST) {
                text = this.cnvMoneyAddStarNew(text);
            } else if (format == Format.PLUS_DEC_FIRST) {
                text = this.cnvMoneyAddPlus(text);
            } else if (format == Format.MINUS_DEC_FIRST) {
                text = this.cnvMoneyAddMinus(text);
            }

            return text;
        } catch (Exception ex) {
            return text;
        }
    }

    /**
     * Groups thousands and pads to decDigit decimals through a DecimalFormat pattern. For example,
     * decDigit 2 builds "#,##0.00", so "1234567.891" gives "1,234,567.89", and decDigit 0 builds
     * "#,##0". Blank text and a lone "+" give "".
     */
    public String cnvNumberFormat(String text, int decDigit) {

        text = text.trim();

        if (text.equals("") || text == null || text.equals("+")) {
            return "";
        }

        // Text that is not a number throws here; inputFormat catches it.
        double num = Double.parseDouble(text);

        DecimalFormat dc = new DecimalFormat();

        String digitFormat = decDigit > 0 ? "." : "";

        for (int i = 0; i < decDigit; i++) {
            digitFormat += "0";
        }

        dc.applyPattern("#,##0" + digitFormat);

        String result = dc.format(num);

        return result;
    }

    public String cnvNumberWithPointFormat(String text, int decDigit) {

        text = text.trim();

        if (text.equals("") || text == null || text.equals("+")) {
            return "";
        }

        double num = Double.parseDouble(text);

        DecimalFormat dc = new DecimalFormat();

        // Always two fixed decimals, whatever decDigit is: 1234.5 prints as "1,234.50".
        dc.applyPattern("#,##0.00");

        String result = dc.format(num);

        return result;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and prints day/month/year. With the th_TH locale Java formats
     * using its Buddhist calendar, so years print 543 above the Gregorian year. A parse failure
     * gives "00/00/0000".
     */
    public String cnvDateTh(String text) {

        try {

            if (text.length() < 18 && text.length() > 25) {
                return "00/00/0000";
            }

            Locale lc = new Locale("en", "US");
            SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", lc);
            Date date2 = d1.parse(text);
            SimpleDateFormat d2 = new SimpleDateFormat("dd/MM/yyyy", new Locale("th", "TH"));

            return d2.format(date2);
        } catch (Exception ex) {
            return "00/00/0000";
        }
    }

    /**
     * Same parse as cnvDateTh, but prints the day, the full Thai month name and the year; a parse
     * failure gives "".
     */
    public String cnvDatemonthTh(String text) {

        try {

            if (text.length() < 18 && text.length() > 25) {
                return "00/00/0000";
            }

            Locale lc = new Locale("en", "US");
            SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", lc);
            Date date2 = d1.parse(text);
            SimpleDateFormat d2 = new SimpleDateFormat("dd MMMM yyyy", new Locale("th", "TH"));

            return d2.format(date2);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Keeps only the time of day from a "yyyy-MM-dd HH:mm:ss" value; a parse failure gives "".
     */
    public String cnvtime(String text) {

        try {

            if (text.length() < 18 && text.length() > 25) {
                return "00/00/0000";
            }

            Locale lc = new Locale("en", "US");
            SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", lc);
            Date date2 = d1.parse(text);
            SimpleDateFormat d2 = new SimpleDateFormat("HH:mm:ss", new Locale("th", "TH"));

            return d2.format(date2);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Spells an amount in Thai words as baht followed by satang, or by the "whole" word when there
     * are no satang. Trace for "121.50": the satang "50" reads "ห้าสิบสตางค์"; the baht digits are
     * read right to left as units 1 "เอ็ด", tens 2 "ยี่สิบ" and hundreds 1 "หนึ่งร้อย". The result
     * is "หนึ่งร้อยยี่สิบเอ็ดบาทห้าสิบสตางค์".
     */
    private String cnvNumberWord(String money) {

        if (money == null || money.equals("")) {
            return "";
        }

        try {
            String decimalpoint = "";

            // Satang are taken as exactly two digits. One digit is padded, so ".5" becomes "50".
            // Three or more digits are rounded on the third, so ".456" gives 456 % 10 = 6 > 4 and
            // floor(466 / 10) = 46, while ".454" gives 45.
            if (money.indexOf(".") != -1) {
                decimalpoint = money.substring(money.indexOf(".") + 1);

                if (decimalpoint.length() == 1) {
                    decimalpoint = decimalpoint + "0";
                } else if (decimalpoint.length() > 2) {
                    double decimalnum = Double.parseDouble(decimalpoint.substring(0, 3));

                    if (decimalnum % 10 > 4) {
                        decimalnum = Math.floor((decimalnum + 10) / 10);
                    } else {
                        decimalnum = Math.floor(decimalnum / 10);
                    }
                    decimalpoint = (int) decimalnum + "";
                }
            } else {
                money = money + ".00";
            }
            // The integer part loses its thousands commas so that every remaining character is a
            // digit for numToWord.
            money = money.substring(0, money.indexOf("."));
            money = money.replace(",", "");

            String decimalword = "";
            String moneyword = "บาท";

            int i = decimalpoint.length() - 1;
            int digitpos = 0;

            if (("00".equals(decimalpoint) || "0".equals(decimalpoint)) || "".equals(decimalpoint)) {
                decimalword = decimalword + "ถ้วน";
            } else {
                decimalword = decimalword + "สตางค์";

                // Satang digits are read right to left with their own position count, so the tens
                // and units names work as for baht.
                while (i >= 0) {
                    decimalword = numToWord(decimalpoint.charAt(i) + "", digitpos, decimalpoint.length()) + getNumNaming(digitpos, decimalpoint.charAt(i) + "") + decimalword;
                    i--;
                    digitpos++;
                }
            }

            i = money.length() - 1;
            digitpos = 0;

            while (i >= 0) {
                moneyword = numToWord(money.charAt(i) + "", digitpos, money.length()) + getNumNaming(digitpos, money.charAt(i) + "") + moneyword;
                i--;
                digitpos++;
            }

            //adding word
            if ("บาท".equals(moneyword)) {
                moneyword = "ศูนย์" + moneyword;
            }

            moneyword = moneyword + decimalword;

            return moneyword;

        } catch (Exception ex) {
            return "ศุนย์บาทถ้วน";
        }

    }

    /**
     * Zero digits get no place name but at positions 6 and 12. Positions repeat every 6, so
     * positions 6 and 12 give "ล้าน" (million) and positions 7 to 11 reuse tens to
     * hundred-thousands.
     */
    private String getNumNaming(int digitpos, String num) {

        String numNaming = "";

        if (Integer.parseInt(num) != 0 || (digitpos % 6 == 0 && digitpos != 0)) {
            switch (digitpos % 6) {
                case 0: {
                    if (digitpos != 0) {
                        numNaming = "ล้าน";
                    } else {
                        numNaming = "";
                    }

                    break;
                }
                case 1: {
                    numNaming = "สิบ";
                    break;
                }
                case 2: {
                    numNaming = "ร้อย";
                    break;
                }
                case 3: {
                    numNaming = "พัน";
                    break;
                }
                case 4: {
                    numNaming = "หมื่น";
                    break;
                }
                case 5: {
                    numNaming = "แสน";
                    break;
                }
            }
        }

        return numNaming;
    }

    /**
     * Reads one digit by its position within six-digit groups; numlength tells whether the digit
     * is the leftmost, which decides "หนึ่ง" over "เอ็ด" for a 1.
     */
    private String numToWord(String num, int digitpos, int numlength) {

        String wordnum = "";

        switch (Integer.parseInt(num)) {
            case 0: {
                wordnum = "";
                break;
            }
            case 1: {
                // A 1 in the tens place is silent, so 10 reads "สิบ"; a units or millions 1 after
                // other digits reads "เอ็ด", and a tens 2 reads "ยี่", so 21 reads "ยี่สิบเอ็ด".
                if (digitpos % 6 == 1) {
                    wordnum = "";
                } else if (numlength != digitpos + 1 && digitpos % 6 == 0) {
                    wordnum = "เอ็ด";
                } else {
                    wordnum = "หนึ่ง";
                }
                break;
            }
            case 2: {
                if (digitpos % 6 == 1) {
                    wordnum = "ยี่";
                } else {
                    wordnum = "สอง";
                }
                break;
            }
            case 3: {
                wordnum = "สาม";
                break;
            }
            case 4: {
                wordnum = "สี่";
                break;
            }
            case 5: {
                wordnum = "ห้า";
                break;
            }
            case 6: {
                wordnum = "หก";
                break;
            }
            case 7: {
                wordnum = "เจ็ด";
                break;
            }
            case 8: {
                wordnum = "แปด";
                break;
            }
            case 9: {
                wordnum = "เก้า";
                break;
            }
        }

        return wordnum;
    }

    /**
     * Age is the current calendar year minus the year before the first "-". Month and day are
     * ignored, so the value can be one above the completed years. Unparseable input gives
     * "agefail".
     */
    public String cnvBirthToAge(String birth) {

        Date day = new Date();
        int nowyear = day.getYear() + 1900;

        if (birth == null || birth.equals("")) {
            return "";
        }

        try {

            String[] splitTime = birth.split(" "); //split date & time
            String[] sss = splitTime[0].split("-");//split yyyy mm dd

            String yyyy = sss[0];

            return (nowyear - Integer.parseInt(yyyy)) + "";

        } catch (Exception err) {
            return "agefail";
        }
    }

    /**
     * Reads a plain digit string as Thai number words with no currency unit, using the same digit
     * and place rules as cnvNumberWord. A non-digit character throws, which inputFormat catches.
     */
    public String thaiword(String num) {

        if (num == null || num.equals("")) {
            return "";
        }

        int i = num.length() - 1;
        int digitpos = 0;
        String wordthai = "";

        while (i >= 0) {
            wordthai = numToWord(num.charAt(i) + "", digitpos, num.length()) + getNumNaming(digitpos, num.charAt(i) + "") + wordthai;
            i--;
            digitpos++;
        }

        return wordthai;
    }

    /**
     * Shows the level as given, except that an empty value or "0" prints blank.
     */
    private String printLevel(String level) {

        if (level == null || level.equals("")) {
            return "";
        }

        if (level.trim().equals("0")) {
            return "";
        }

        return level;
    }

    /**
     * Puts a dash after the eighth character, so "1234567890" becomes "12345678-90". Text shorter
     * than 8 characters gives "".
     */
    private String loancontract(String contr) {

        try {

            if (contr == null || contr.equals("")) {
                return "";
            }
            String str1 = contr.substring(0, 8);
            String str2 = contr.substring(8);

            return str1 + "-" + str2;

        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Rebuilds the account from the first 11 elements of the split array and puts a dash before
     * elements 3, 4 and 10. Shorter input throws, and inputFormat then prints the value
     * unformatted.
     */
    private String depAccount(String numacc) {

        if (numacc == null || numacc.equals("")) {
            return "";
        }

        String[] numb = numacc.split("");
        numacc = "";

        for (int i = 0; i <= 10; i++) {
            if (i == 3 || i == 4 || i == 10) {
                numacc = numacc + "-" + numb[i];
            } else {
                numacc = numacc + numb[i];
            }
        }

        return numacc;
    }

    /**
     * Expects two date-times joined by "diffdate" and returns the whole days of the first minus
     * the second. Any failure, including a missing separator, gives "".
     */
    private String periodnum(String peri) {

        try {
            if (peri == null || peri.equals("")) {
                return "";
            }
            String[] splitDate = null;
            Date[] periday = new Date[2];

            if (peri.indexOf("diffdate") != -1) {
                splitDate = peri.split("diffdate");
            }
            for (int i = 0; i < 2; i++) {
                splitDate[i] = splitDate[i].substring(0, 10) + " " + splitDate[0].substring(11, 19);

                String[] splitTime = splitDate[i].split(" ");//split date & time

                periday[i] = (new SimpleDateFormat("yyy-MM-dd", new Locale("en", "US"))).parse(splitTime[0]);
            }

            // Milliseconds are divided by 86,400,000 and the long division drops any part day.
            long numday = (periday[0].getTime() - periday[1].getTime()) / (1000 * 60 * 60 * 24);

            return numday + "";

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Formats to two decimals and left-pads with "*" to exactly 15 characters, as used to protect
     * printed amounts. For example, "1234.5" becomes "1,234.50", which is 8 characters, so 7 stars
     * lead.
     */
    private String cnvMoneyAddStar(String money) {

        if (money == null || money.trim().equals("")) {
            return "";
        }

        money = money.trim();
        money = money.replace(",", "");
        money = money.replace("*", "");

        String star = "***********************";

        String result = star + this.cnvNumberFormat(money, 2);
        // Keeping only the last 15 characters fixes the width. A formatted amount longer than 15
        // characters loses its leftmost characters.
        result = result.substring(result.length() - 15);

        return result;
    }

    /**
     * Gives the same 15-character star-padded amount as cnvMoneyAddStar; the longer star string
     * still trims to the last 15.
     */
    private String cnvMoneyAddStarNew(String money) {

        if (money == null || money.trim().equals("")) {
            return "";
        }

        money = money.trim();
        money = money.replace(",", "");
        money = money.replace("*", "");

        String star = "**************************";

        String result = star + this.cnvNumberFormat(money, 2);
        result = result.substring(result.length() - 15);

        return result;
    }

    /**
     * Pads with "+" to 18 characters. Amounts of 100,000,000 or more are formatted with no
     * decimals, so that more integer digits fit within the 18.
     */
    private String cnvMoneyAddPlus(String money) {

        if (money == null || money.trim().equals("")) {
            return "";
        }

        money = money.trim();
        money = money.replace(",", "");
        money = money.replace("+", "");

        String plus = "+++++++++++++++++++++++++";

        String result = "";
        double num = Double.parseDouble(money);
        if (num >= 100000000) {
            result = plus + this.cnvNumberFormat(money, 0);
            result = result.substring(result.length() - 18);
        } else {
            result = plus + this.cnvNumberFormat(money, 2);
            result = result.substring(result.length() - 18);
        }

        return result;
        
    }
    
    /**
     * Strips any "-" from the value, so negatives print as their magnitude, and left-pads to 16
     * characters with "-".
     */
    private String cnvMoneyAddMinus(String money) {

        if (money == null || money.trim().equals("")) {
            return "";
        }

        money = money.trim();
        money = money.replace(",", "");
        money = money.replace("-", "");

        String minus = "--------------------------";

        String result = minus + this.cnvNumberFormat(money, 2);
        result = result.substring(result.length() - 16);

        return result;
    }

    /**
     * Renders one zero-based page onto the given graphics. Every page is still computed in order,
     * because detailText and the foot running totals build up across pages, but postWrite draws
     * only when printCurrentPage equals indexPage.
     */
    public void print(Graphics2D g2, int indexPage) throws Exception {
        this.isPrint = true;
        this.indexPage = indexPage;

        // Caches are re-created on each call, so texts from an earlier print or write never leak
        // into this one.
        detailText = new String[this.rowCount][detail.count];
        headText = new String[head.count];
        footText = new String[foot.count];

        for (int i = 0; i < totalPage; i++) {

            printCurrentPage = i;
            preWriteHead(g2, i + 1);

            preWriteDetail(g2, i + 1);

            preWriteFoot(g2, i + 1);

        }

    }

    /**
     * Draws every page into a new ARGB image of frameWidth by frameHeight, filled white first so
     * that unpainted areas are not transparent.
     */
    public BufferedImage[] write() throws Exception {
        this.isPrint = false;

        detailText = new String[this.rowCount][detail.count];
        headText = new String[head.count];
        footText = new String[foot.count];

        buffImage = new BufferedImage[totalPage];
        for (int i = 0; i < totalPage; i++) {
            buffImage[i] = new BufferedImage((int) frameWidth, (int) frameHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = buffImage[i].createGraphics();
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, buffImage[i].getWidth(), buffImage[i].getHeight());

            preWriteHead(g2, i + 1);

            preWriteDetail(g2, i + 1);

            preWriteFoot(g2, i + 1);

        }

        return buffImage;
    }

    /**
     * Head values come from row 0. Line and other non-text types keep their stored pc.text, which
     * is still recorded in headText for "#c{...}" lookups.
     */
    private void preWriteHead(Graphics2D g2, int currentPage) throws Exception {
        for (int j = 0; j < head.count; j++) {
            PrintColumn pc = head.column[j];
            ColumnType columnType = pc.columnType;
            float topNew = pc.top;
            String v = "";

            if (columnType == ColumnType.DATA || columnType == ColumnType.TEXT || columnType == ColumnType.COMPUTE) {
                try {
                    if (columnType == ColumnType.DATA || columnType == ColumnType.COMPUTE) {
                        if (columnType == ColumnType.COMPUTE) {
                            // Only failures in the lookup are caught here, leaving v as ""; the
                            // drawing in postWrite is outside this try.
                            v = deFunction(pc.column, 0, columnType, pc.position);
                        } else {
                            v = xmlHandle.getItemString(0, pc.column);
                        }
                    } else if (columnType == ColumnType.TEXT) {
                        v = pc.text;
                    }

                } catch (Exception ex) {
                    v = "";
                }

                pc.text = v;
            }

            headText[j] = pc.text;

            postWrite(g2, pc, topNew, v);

        }

    }

    /**
     * Computes every row on every page, so detailText stays complete for foot sums, and draws only
     * rows whose page matches. Example with rowPerPage 20 and row i = 23: page ceil(24 / 20) = 2,
     * slot 3, so top = 3 * detail.height + head.height + pc.top.
     */
    private void preWriteDetail(Graphics2D g2, int currentPage) {

        for (int i = 0; i < this.rowCount; i++) {

            for (int j = 0; j < detail.count; j++) {

                PrintColumn pc = detail.column[j];

                ColumnType columnType = pc.columnType;

                double loopCurrentPage = Math.ceil((i + 1.0) / rowPerPage);

                boolean validPage = (loopCurrentPage == currentPage);
                int modPage = i % rowPerPage;
                float topNew = (modPage * detail.height);

                topNew += head.height;
                topNew += pc.top;

                String v = "";
                try {

                    if (columnType == ColumnType.DATA || columnType == ColumnType.COMPUTE) {
                        if (columnType == ColumnType.COMPUTE) {
                            v = deFunction(pc.column, i, columnType, pc.position);
                        } else {
                            v = xmlHandle.getItemString(i, pc.column);
                        }
                    } else if (columnType == ColumnType.TEXT) {
                        v = pc.text;
                    } else if (columnType == ColumnType.RUNNING) {
                        v = (i + 1) + "";
                    }

                } catch (Exception ex) {
                    v = "";
                }
                // The raw value is cached before formatting, since postWrite applies the format
                // only when drawing; SUMC and "#c{...}" therefore see unformatted text.
                pc.text = v;
                detailText[i][j] = pc.text;

                if (validPage) {
                    postWrite(g2, pc, topNew, v);
                }

            }
        }

    }

    /**
     * Foot DATA and COMPUTE values come from the last row. SUM, SUMC and COUNT are running figures
     * up to the end of the current page: with rowPerPage 20 and 3 pages, page 1 covers rows 0 to
     * 19, page 2 covers rows 0 to 39, and the last page covers all rows.
     */
    private void preWriteFoot(Graphics2D g2, int currentPage) {
        for (int j = 0; j < foot.count; j++) {
            PrintColumn pc = foot.column[j];
            ColumnType columnType = pc.columnType;
            String v = "";

            try {
                if (columnType == ColumnType.DATA || columnType == ColumnType.COMPUTE) {
                    if (columnType == ColumnType.COMPUTE) {
                        v = deFunction(pc.column, rowCount - 1, columnType, Position.FOOT);
                    } else {
                        v = xmlHandle.getItemString(rowCount - 1, pc.column);
                    }
                } else if (columnType == ColumnType.TEXT) {
                    v = pc.text;
                } else if (columnType == ColumnType.SUM) {
                    double vs = 0;
                    double vv;
                    int sumCount = rowCount;
                    if (totalPage > currentPage) {
                        sumCount = currentPage * rowPerPage;
                    }
                    // A row whose value cannot be read as a number adds 0 rather than failing the
                    // total.
                    for (int i = 0; i < sumCount; i++) {
                        vv = 0;
                        try {
                            vv = xmlHandle.getItemDouble(i, pc.column);
                        } catch (Exception ex) {
                        }
                        vs += vv;
                    }

                    v = vs + "";

                } else if (columnType == ColumnType.SUMC) {

                    double vs = 0;
                    double vv;
                    int sumCount = rowCount;
                    if (totalPage > currentPage) {
                        sumCount = currentPage * rowPerPage;
                    }
                    for (int i = 0; i < sumCount; i++) {

                        vv = 0;
                        try {
                            // SUMC adds the cached detail text of the named detail column, so it
                            // totals what the detail band computed, including COMPUTE columns, and
                            // not the source data.
                            vv = Double.parseDouble(getColumnText(pc.column, i, Position.DETAIL));
                        } catch (Exception ex) {
                        }
                        vs += vv;
                    }

                    v = vs + "";
                } else if (columnType == ColumnType.COUNT) {

                    int sumCount = rowCount;
                    if (totalPage > currentPage) {
                        sumCount = currentPage * rowPerPage;
                    }

                    v = sumCount + "";
                }
            } catch (Exception exx) {
                v = "";
            }

            pc.text = v;
            footText[j] = pc.text;
            // Foot tops are used as given, so they are measured from the top of the drawing area
            // rather than offset by the head or detail bands.
            float topNew = pc.top;

            postWrite(g2, pc, topNew, v);
        }
    }

    /**
     * Places the text inside the column box. The baseline sits box height below the top, or text
     * height when the box has none. RIGHT starts at left + width - textWidth, and any align other
     * than LEFT or RIGHT centres: a 100-wide box with 40-wide text starts 30 in.
     */
    private void writeString(Graphics2D g2, String text, PrintColumn pc, float top) {
        Font nowFont = g2.getFont();
        FontMetrics fm = g2.getFontMetrics(nowFont);

        float tHeight = (float) fm.getStringBounds(text, g2).getHeight();
        float fHeight = pc.height > 0 ? pc.height : tHeight;
        float newX = 0;
        float newY = 0;

        if (pc.align == Align.LEFT) {
            newX = pc.left;
            newY = top + fHeight;
        } else {
            float fWidth = fm.stringWidth(text);
            float start = pc.align == Align.RIGHT ? pc.width - fWidth : pc.width / 2 - fWidth / 2;
            newX = start + pc.left;
            newY = top + fHeight;
        }

        // In a box taller than the text, MIDDLE centres the text and BOTTOM sets it on the box bottom.
        if (pc.height > tHeight && pc.valign == Valign.MIDDLE) {
            newY = top + (pc.height + tHeight) / 2;
        } else if (pc.height > tHeight && pc.valign == Valign.BOTTOM) {
            newY = top + pc.height;
        }

        g2.drawString(text, newX, newY);
    }

    /**
     * Applies visibility, the print() page filter, line drawing, formatting and font, in that
     * order. The format runs here, after the raw text has been cached.
     */
    private void postWrite(Graphics2D g2, PrintColumn pc, float topNew, String v) {

        if (!pc.visible) {
            return;
        }

        if (this.isPrint && this.indexPage != this.printCurrentPage) {
            return;
        }

        // LINE_LAND draws a horizontal line across the column width at its top; LINE_PORT draws a
        // vertical line down the column height.
        if (pc.columnType == ColumnType.LINE_LAND) {
            g2.setColor(pc.lineColor);
            g2.drawLine((int) pc.left, (int) topNew, (int) (pc.width + pc.left), (int) topNew);
        } else if (pc.columnType == ColumnType.LINE_PORT) {
            g2.setColor(pc.lineColor);
            g2.drawLine((int) pc.left, (int) topNew, (int) pc.left, (int) (topNew + pc.height));
        } else {

            if (pc.format == Format.HIDE_IF_EMPTY) {
                if (v.equals("")) {
                    return;
                }
            }
            v = inputFormat(v, pc.format, pc);

            // An empty font name or a size of 0 or less falls back to the report-wide font.
            String fontName = !pc.font.name.equals("") ? pc.font.name : this.font.name;
            int fontSize = pc.font.size > 0 ? pc.font.size : this.font.size;

            if (pc.bgColor != null) {
                // A background with no box height is filled 12 units tall.
                float newHeight = pc.height > 0 ? pc.height : 12;
                g2.setColor(pc.bgColor);
                g2.fillRect((int) pc.left, (int) topNew, (int) pc.width, (int) newHeight);
            }

            int fontStyle = Font.PLAIN;

            if (pc.font.b && pc.font.i) {
                fontStyle = Font.BOLD | Font.ITALIC;
            } else if (pc.font.b) {
                fontStyle = Font.BOLD;
            } else if (pc.font.i) {
                fontStyle = Font.ITALIC;
            }

            Font font1 = new Font(fontName, fontStyle, fontSize);
            Map<TextAttribute, Object> attributes = new HashMap<>();
            if (pc.font.u) {
                attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            }
            if (pc.font.s) {
                attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            }
            // Underline and strikethrough can only be set through text attributes, so they are
            // applied by deriving the font after bold and italic.
            font1 = font1.deriveFont(attributes);
            g2.setColor(pc.font.color);
            g2.setFont(font1);
            writeString(g2, v, pc, topNew);
        }
    }

    /**
     * Looks up cached unformatted text by column name, row and band. An unknown name gives index
     * -1, and that exception, like a not-yet-filled row, yields "".
     */
    private String getColumnText(String column, int row, Position position) {

        String result;

        try {
            result = "";

            if (position == Position.DETAIL) {
                result = detailText[row][indexOf(column, position)];
            } else if (position == Position.HEAD) {
                result = headText[indexOf(column, position)];
            } else if (position == Position.FOOT) {
                result = footText[indexOf(column, position)];
            }

        } catch (Exception ex) {
            return "";
        }

        return result != null ? result : "";
    }

    /**
     * Repeatedly swaps the earliest "#x{...}" or "#c{...}" marker, up to the first "}" in the
     * string, for its computed value until none are left. For example, "Total #x{qty*price:dec2}"
     * becomes "Total " followed by the formatted product.
     */
    private String deFunction(String str, int row, ColumnType columnType, Position position) {

        while (str.indexOf("#x{") >= 0 || str.indexOf("#c{") >= 0) {
            int ix = str.indexOf("#x{");
            int ic = str.indexOf("#c{");

            int index1 = -1;
            if (ix >= 0 && ic >= 0) {
                index1 = ix > ic ? ic : ix;
            } else {
                index1 = ix >= 0 ? ix : ic;
            }
            String func = str.substring(index1, 1 + str.indexOf("}")).trim();
            String ss1 = str.substring(0, index1);
            String ss2 = str.substring(str.indexOf("}") + 1);
            String sss = getFunction(func, row, columnType, position);

            str = ss1 + sss + ss2;
        }

        return str;
    }

    /**
     * Splits a marker such as "#x{a+b:dec2}" into the lookup kind "x", the expression "a+b" and
     * the format "dec2". For DEC the digits after the first three letters, here 2, become the
     * decimal count.
     */
    private String getFunction(String func, int row, ColumnType columnType, Position position) {

        String xoc = func.substring(1, 2).toLowerCase();
        String pure = func.substring(3, func.indexOf("}"));
        pure = pure.replace(" ", "");
        String sFormat = "";

        if (pure.indexOf(":") >= 0) {
            String[] sp = pure.split(":");
            pure = sp[0];
            sFormat = sp[1];
        }
        
        Format format = getCompleteFormat(sFormat);
        int digit = 0;

        if (format == Format.DEC) {
            digit = Integer.parseInt(sFormat.substring(3));
        }
        String result = doysRegex(pure, xoc, format, digit, row, columnType, position);

        return result;

    }
    
    /**
     * Matches the format name case-insensitively. Any name starting with "DEC" means DEC, an empty
     * name means DEFAULT, and an unknown name also falls back to DEFAULT.
     */
    private Format getCompleteFormat(String format) {
        try {
            format = format.toUpperCase();
            if ("".equals(format)) {
                return Format.DEFAULT;
            } else if (format.indexOf("DEC") == 0) {
                return Format.DEC;
            }            
            return Format.valueOf(format);
        } catch (Exception ex) {
            return Format.DEFAULT;
        }
    }

    /**
     * Evaluates a marker's expression for one row. "c" reads the cached detail, head or foot text
     * of this band, and anything else reads the XmlHandle data. The result is formatted once at
     * the end.
     */
    public String doysRegex(String text, String xoc, Format format, int decDigit, int row, ColumnType columnType, Position position) {

        text = text.replace(" ", "");

        // An expression is recognised by containing any of + - * / ( ); text without them is
        // treated as one column name.
        Pattern patOperator = Pattern.compile("[+\\-*/()]");
        Matcher matOperator = patOperator.matcher(text);

        if (!matOperator.find()) {
            String result = "";

            if ("c".equals(xoc)) {
                result = getColumnText(text, row, position);
            } else {
                result = xmlHandle.getItemStringTryCatch(row, text);
            }

            result = this.inputFormat(result, format, decDigit);
            return result;
        }

        // Collects word tokens that start with a letter as column names, for at most 50 names;
        // numeric literals such as "2" start with a digit and are left in place.
        Pattern p = Pattern.compile("\\w*");
        Matcher matcher = p.matcher(text);
        int[] inStart = new int[50];
        int[] inEnd = new int[50];
        String[] inName = new String[50];

        int ii = 0;
        while (matcher.find()) {
            String grup = matcher.group().trim();

            if (!grup.equals("")) {

                String fText = grup.charAt(0) + "";
                Matcher mat = Pattern.compile("[a-zA-Z]").matcher(fText);

                if (mat.matches()) {
                    inStart[ii] = matcher.start();
                    inEnd[ii] = matcher.end();
                    inName[ii] = grup;
                    ii++;
                }
            }
        }

        // Names are replaced from last to first, so the start and end offsets of earlier names
        // stay valid while later text changes length.
        for (int i = ii; i > 0; i--) {
            String ss1 = text.substring(0, inStart[i - 1]);
            String ss2 = text.substring(inEnd[i - 1]);
            String sss = xoc.equals("c") ? getColumnText(inName[i - 1], row, position) : xmlHandle.getItemStringTryCatch(row, inName[i - 1]);
            text = ss1 + sss + ss2;

        }

        // The substituted text is evaluated only if it holds nothing but numbers and operators.
        // For example, qty "3" and price "2.5" make "3*2.5", which evaluates to "7.5". If no
        // JavaScript engine is available or the evaluation fails, the substituted text is kept as
        // it is.
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        try {
            if (text.matches("[0-9.,eE+\\-*/()%\\s]*")) {
                text = engine.eval(text).toString();
            }
        } catch (Exception ex) {
        }

        text = this.inputFormat(text, format, decDigit);

        return text;
    }    
}
