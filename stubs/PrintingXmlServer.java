/*
 * Stand-in for the printing web server: the company's web page over its database that
 * ZenveVel's URLs name on http://localhost/ (port 80). It answers a request that carries
 * printing_name and printing_table from the folder's master.xml or detail.xml, with only the rows
 * whose printing_name equals the request's, and any other path with the file of that name in the
 * folder (so the master's url_xmltest reaches the test data). Anything else is a 404.
 *
 * Run, as root for port 80: java stubs/PrintingXmlServer.java stubs/printing
 */

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

public class PrintingXmlServer {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try {
                body = answer(folder, exchange.getRequestURI());
            } catch (Exception ex) {
                body = null;
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("printing XML server on http://localhost/ from " + folder);
    }

    static byte[] answer(Path folder, URI uri) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String printingName = query.get("printing_name");
        String table = query.get("printing_table");
        if (printingName != null && table != null) {
            if (!table.equals("master") && !table.equals("detail")) {
                return null;
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(folder.resolve(table + ".xml").toFile());
            NodeList rows = doc.getElementsByTagName("row");
            for (int i = rows.getLength() - 1; i >= 0; i--) {
                Element row = (Element) rows.item(i);
                NodeList names = row.getElementsByTagName("printing_name");
                if (names.getLength() == 0 || !printingName.equals(names.item(0).getTextContent())) {
                    row.getParentNode().removeChild(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        }
        Path name = Path.of(uri.getPath()).getFileName();
        Path file = name == null ? null : folder.resolve(name.toString());
        return file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }
}
