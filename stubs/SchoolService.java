// Stand-in for the school's results web service (webS/*.php), which can't be had here.
// It answers GET on the four paths that the app calls from tab-separated files in a data folder: each path
// reads one file, keeps the rows whose key columns equal the request's parameters of the same names, and
// replies {"response": [the rows' other columns]}, or {"message": ...} when no row matches.
// Start: java stubs/SchoolService.java PORT DATA_FOLDER   (the sample data is stubs/data)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SchoolService {
    // path, data file, then the key columns that the request's parameters must match
    static final String[][] PATHS = {
        {"login", "guardians", "username", "password", "service_code"},
        {"getkids", "children", "school_id", "guardian_id"},
        {"getresults", "terms", "school_id", "student_id"},
        {"indi_results", "subjects", "school_id", "student_id", "session_id", "category_id", "class_id", "term_id"},
    };

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String[] path : PATHS) {
            List<String> rows = Files.readAllLines(Path.of(args[1], path[1] + ".tsv"));
            List<String> keys = Arrays.asList(path).subList(2, path.length);
            server.createContext("/webS/" + path[0] + ".php", exchange -> {
                byte[] body = reply(rows, keys, query(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.out.println("listening on " + port);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String reply(List<String> rows, List<String> keys, Map<String, String> params) {
        String[] columns = rows.get(0).split("\t");
        StringJoiner found = new StringJoiner(",");
        for (String line : rows.subList(1, rows.size())) {
            String[] values = line.split("\t", -1);
            boolean matches = !line.isBlank();
            StringJoiner object = new StringJoiner(",", "{", "}");
            for (int i = 0; i < columns.length && matches; i++) {
                if (keys.contains(columns[i])) matches = values[i].equals(params.get(columns[i]));
                else object.add(json(columns[i]) + ":" + json(values[i]));
            }
            if (matches) found.add(object.toString());
        }
        return found.length() == 0 ? "{\"message\":\"No Records Found\"}" : "{\"response\":[" + found + "]}";
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
