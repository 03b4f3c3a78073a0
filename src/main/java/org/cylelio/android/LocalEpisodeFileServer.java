/*
 * Streams one local audio file over HTTP on localhost. It honors the start offset of a byte Range
 * header so a player can seek. The response length comes from the size given by the caller, not
 * from the file itself.
 */
package org.cylelio.android;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.cylelio.android.application.Constants;

/**
 * Starts an HTTP server on port 8080 that serves the provided file. Client is responsible for
 * providing information about the file (path and size) to the server through the setter methods,
 * so call setFilePath() and setFileSize() before calling start().
 */
public class LocalEpisodeFileServer extends NanoHTTPD {

    /**
     * Base URL a player opens to reach this server.
     */
    public static final String SOURCE = "http://localhost:" + Constants.LOCAL_PORT_NUMBER + "/";

    private long fileSize;
    private String filePath;

    public LocalEpisodeFileServer() {
        super("localhost", Constants.LOCAL_PORT_NUMBER);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response.Status status = Response.Status.OK;
        long startFrom = 0;

        Map<String, String> headers = session.getHeaders();
        String range = headers.get("range");
        if (range != null) {
            // Only the start of the range is used. For example, "bytes=1000-" gives startFrom
            // 1000, while "bytes=-500" has its minus at index 0, so it falls through and the whole
            // file is sent.
            if (range.startsWith("bytes=")) {
                range = range.substring("bytes=".length());
                int minus = range.indexOf('-');
                if (minus > 0) {
                    range = range.substring(0, minus);
                    startFrom = Long.parseLong(range);
                    // A start of 0 is answered as a plain 200 with the full file.
                    if (startFrom > 0) {
                        status = Response.Status.PARTIAL_CONTENT;
                    }
                }
            }
        }

        Response response;
        try {
            FileInputStream data = new FileInputStream(filePath);
            data.skip(startFrom);
            response = newFixedLengthResponse(status, "audio/mpeg", data, fileSize - startFrom);
        } catch (IOException e) {
            // A file that cannot be opened or skipped becomes a 404 whose body is the exception
            // message.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        response.addHeader("Content-Length", String.valueOf(fileSize - startFrom));
        if (status == Response.Status.PARTIAL_CONTENT) {
            response.addHeader("Accept-Ranges", "bytes");
            // With fileSize 5000 and start 1000 this reads "bytes 1000-4999/5000", and
            // Content-Length is 4000.
            response.addHeader("Content-Range", "bytes " + startFrom + "-"
                    + (fileSize - 1) + "/" + fileSize);
        }
        return response;
    }

    public String getSource() {
        return SOURCE;
    }
}
