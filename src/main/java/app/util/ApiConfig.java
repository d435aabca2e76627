package app.util;

public class ApiConfig {
    public static String baseUrl = "http://api.gaming-service.example/v2";
    /** Key string of the request bodies' AES encryption (AesCrypto). */
    public static String ENCRYPTION_KEY = "ENCRYPTION_KEY";
    /** Sent in the "ApiKey" header by {@link HttpClient}. */
    public static String API_KEY = "API_KEY";
}
