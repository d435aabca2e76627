package app.util;

public class ApiConfig {
    public static String baseUrl = "http://api.gaming-service.example/v2";
}
