/*
 * Parses each POSTed request just far enough to record a Job and always sends back a minimal IPP
 * reply. The job list is synchronized because the server thread adds to it while callers read it.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a CUPS print server with its kitchen and bar printers, which can't be had: a plain
 * JDK HTTP server that takes IPP Print-Job requests (RFC 8010: version, operation, request id,
 * attribute groups up to the end tag, then the document) POSTed to /printers/NAME, keeps each job
 * in {@link #jobs()} and answers successful-ok. The app sends to port 631
 * (ReceiptPrinterManager.printToCUPS), so start(631) needs the right to bind it (root, as
 * .ci/run runs).
 */
public final class CupsPrinter {

    /** One job taken: the printer name from the path, the operation attributes and the document. */
    public static final class Job {
        public final String printer;
        public final int operation;
        public final Map<String, String> attributes;
        public final byte[] document;

        Job(String printer, int operation, Map<String, String> attributes, byte[] document) {
            this.printer = printer;
            this.operation = operation;
            this.attributes = attributes;
            this.document = document;
        }
    }

    private final HttpServer server;
    private final List<Job> jobs = Collections.synchronizedList(new ArrayList<>());

    private CupsPrinter(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/printers/", this::handle);
        server.start();
    }

    public static CupsPrinter start(int port) throws IOException {
        return new CupsPrinter(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The jobs taken, oldest first. */
    public List<Job> jobs() {
        return jobs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int requestId = 0;
        int status = 0x0000;
        try (InputStream body = exchange.getRequestBody()) {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !"application/ipp".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            DataInputStream in = new DataInputStream(body);
            // Reads the version but ignores it, unlike CUPS, which rejects versions it does not
            // support.
            in.readShort();
            int operation = in.readShort();
            requestId = in.readInt();
            Map<String, String> attributes = new LinkedHashMap<>();
            int tag;
            while ((tag = in.readByte()) != 0x03) {
                if (tag > 0x0F) {
                    String name = new String(readBytes(in), StandardCharsets.US_ASCII);
                    attributes.put(name, new String(readBytes(in), StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream document = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                document.write(buffer, 0, n);
            }
            String printer = exchange.getRequestURI().getPath().substring("/printers/".length());
            // Only Print-Job to any non-empty name is accepted, unlike CUPS, which answers other
            // operations and gives not-found for unknown printers.
            if (operation != 0x0002 || printer.isEmpty()) {
                status = 0x0400;
            } else {
                jobs.add(new Job(printer, operation, attributes, document.toByteArray()));
            }
        } catch (EOFException e) {
            status = 0x0400;
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Sends only operation attributes, unlike a CUPS Print-Job reply, which also returns
        // job-id, job-uri and job-state.
        answer.write(new byte[]{1, 1, (byte) (status >> 8), (byte) status,
                (byte) (requestId >> 24), (byte) (requestId >> 16), (byte) (requestId >> 8), (byte) requestId, 0x01});
        writeAttribute(answer, 0x47, "attributes-charset", "utf-8");
        writeAttribute(answer, 0x48, "attributes-natural-language", "en-us");
        answer.write(0x03);
        exchange.getResponseHeaders().set("Content-Type", "application/ipp");
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            answer.writeTo(out);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return bytes;
    }

    private static void writeAttribute(ByteArrayOutputStream out, int tag, String name, String value) {
        out.write(tag);
        for (String text : new String[]{name, value}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length >> 8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
    }
}
