/*
 * Supplies the CSV rows by fetching a URL with HTTP GET, while the parent reader does the parsing
 * and filtering. One client is built per instance and reused for every read. Each call sends a
 * fresh request, accepts only status 200 and returns the whole body as an in-memory stream.
 */
package com.avast.account.subject.reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads denied subject list from the CSV file located online (default location: https://www.bis.doc.gov/dpl/dpl.txt).
 */
public final class OnlineCSVDeniedSubjectListReader extends CSVDeniedSubjectListReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineCSVDeniedSubjectListReader.class);
    private static final String DEFAULT_URL = "https://www.bis.doc.gov/dpl/dpl.txt";
    /**
     * Only the connect timeout is set from this value; no read timeout is configured here.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 500;

    private final String url;
    private final CloseableHttpClient client;

    public OnlineCSVDeniedSubjectListReader() {
        this(DEFAULT_URL);
    }

    public OnlineCSVDeniedSubjectListReader(String url) {

        super();
        this.url = url;

        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(DEFAULT_TIMEOUT_MILLIS).build();
        this.client = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
    }

    /*
     * (non-Javadoc)
     * @see com.avast.account.subject.reader.CSVDeniedSubjectListReader#input()
     */
    @Override
    InputStream input() throws IOException {

        LOGGER.debug("CSV file is about to be loaded from url {}", url);

        HttpGet request = new HttpGet(url);

        // The body is copied into a byte array before try-with-resources closes the response, so
        // the returned stream stays readable afterwards.
        try (CloseableHttpResponse response = client.execute(request)) {

            // An error status fails the read, so that a fallback reader can take over.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // HttpResponseException is an IOException, so openInput wraps it in
                // DeniedSubjectListException.
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }

            byte[] data = EntityUtils.toByteArray(response.getEntity());

            return new ByteArrayInputStream(data);
        }
    }
}
