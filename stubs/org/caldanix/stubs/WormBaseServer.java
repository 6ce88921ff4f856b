/*
 * Answers HTTP gene-name lookups from a tab-separated list that start loads once. A class=Gene
 * query returns the matching WBGene's CGC and sequence names. A class=Gene_name query returns each
 * gene the name is a molecular, sequence or public name for; the public name is the CGC name when
 * present, otherwise the sequence name. An unmatched query gets an empty ACEDB element with status
 * 200.
 */
package org.caldanix.stubs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for WormBase's XML web service (http://www.wormbase.org/db/misc/xml), which these
 * machines cannot reach. It answers GET /db/misc/xml?name=...;class=Gene (a WBGene id) and
 * class=Gene_name (a CGC, sequence or molecular name) from a tab-separated gene list: WBGene, CGC
 * name (may be empty), sequence name, and optionally comma-separated molecular names. Unknown
 * names get an empty ACEDB element. Point the code at it with -Dcaldanix.wormbase.url=http://localhost:PORT
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=org.caldanix.stubs.WormBaseServer -Dexec.args="PORT genes.tsv"
 */
public class WormBaseServer {

    List<String[]> genes = new ArrayList<>();

    public static HttpServer start(int port, File geneList) throws Exception {
        WormBaseServer wb = new WormBaseServer();
        for (String line : Files.readAllLines(geneList.toPath())) {
            if (!line.isEmpty()) {
                wb.genes.add(Arrays.copyOf(line.split("\t"), 4));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/db/misc/xml", wb::answer);
        server.start();
        return server;
    }

    void answer(HttpExchange ex) throws java.io.IOException {
        String name = "", cls = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String part : (query == null ? "" : query).split("[;&]")) {
            String[] kv = part.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("name")) name = value;
            if (kv[0].equals("class")) cls = value;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<ACEDB>\n");
        if (cls.equals("Gene")) {
            for (String[] g : genes) {
                if (g[0].equals(name)) {
                    xml.append(String.format("<Gene value=\"%s\">\n", esc(g[0])));
                    if (g[1] != null && !g[1].isEmpty()) xml.append(String.format("<CGC_name value=\"%s\"/>\n", esc(g[1])));
                    xml.append(String.format("<Sequence_name value=\"%s\"/>\n</Gene>\n", esc(g[2])));
                }
            }
        } else if (cls.equals("Gene_name")) {
            StringBuilder found = new StringBuilder();
            for (String[] g : genes) {
                if (g[3] != null && Arrays.asList(g[3].split(",")).contains(name)) found.append(String.format("<Molecular_name_for value=\"%s\"/>\n", esc(g[0])));
                if (name.equals(g[2])) found.append(String.format("<Sequence_name_for value=\"%s\"/>\n", esc(g[0])));
                String publicName = g[1] != null && !g[1].isEmpty() ? g[1] : g[2];
                if (name.equals(publicName)) found.append(String.format("<Public_name_for value=\"%s\"/>\n", esc(g[0])));
            }
            if (found.length() > 0) xml.append(String.format("<Gene_name value=\"%s\">\n%s</Gene_name>\n", esc(name), found));
        }
        byte[] body = xml.append("</ACEDB>\n").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("WormBase stand-in on http://localhost:" + server.getAddress().getPort());
    }
}
