package app.util;

public class ApiConfig {
    /**
     * Root that request paths such as "/Game/GetGameSlotList" are appended to.
     */
    public static String baseUrl = "http://api.gaming-service.example/v2";
    /** AES key string of the request bodies posted through {@link HttpClient}. */
    public static String encryptionKey = "ENCRYPTION_KEY";
    /** Value of the "ApiKey" header that {@link HttpClient} sends. */
    public static String apiToken = "API_TOKEN_PLACEHOLDER";
}
