/*
 * Holds shared string values as public static fields, plus two helpers for text keyed by a number
 * before a colon. formatLabel builds such a number-and-colon prefix, and textAfterColon strips a
 * prefix of that form back off.
 */
package com.calvora.game.coc.config;

public class ConfigStrings {

    /**
     * Like every field in this class it is not final, so assigning to it changes the value every
     * reader sees.
     */
    public static String authToken = "eyJhbGciOiJSUzI1NiIsImtpZCI6ImNiMTFlMmYyMzNhZWUwMzI5YTUzNDQ1NzAzNDljZGRiNmI4ZmYyNTIifQ.eyJhenAiOiI0ODQ4NTE2NTE1NTYtc3QwcTkxbHZzN2Vpazh2ZnJ1MmZwZnM5NWVxMXZkcWQuYXBwcy5nb29nbGV1c2VyY29udGVudC5jb20iLCJhdWQiOiI0ODQ4NTE2NTE1NTYtOHA0Y2owbjI0OWJsZGoyamo0ZHR2NnBpbzJyamt1bmMuYXBwcy5nb29nbGV1c2VyY29udGVudC5jb20iLCJzdWIiOiIxMDg3NzA0OTUwNDI4NTk5MTY1NzEiLCJlbWFpbCI6Inl1cmVuODkyQGdtYWlsLmNvbSIsImVtYWlsX3ZlcmlmaWVkIjp0cnVlLCJpc3MiOiJodHRwczovL2FjY291bnRzLmdvb2dsZS5jb20iLCJpYXQiOjE1MDk4MTAyNzYsImV4cCI6MTUwOTgxMzg3NiwibmFtZSI6Ill1UmVuIExpbiIsInBpY3R1cmUiOiJodHRwczovL2xoNi5nb29nbGV1c2VyY29udGVudC5jb20vLTh6bW5Vd2dxeE8wL0FBQUFBQUFBQUFJL0FBQUFBQUFBQUNNL1ZWSXhULUVGOWxZL3M5Ni1jL3Bob3RvLmpwZyIsImdpdmVuX25hbWUiOiJZdVJlbiIsImZhbWlseV9uYW1lIjoiTGluIiwibG9jYWxlIjoiZW4tSEsifQ.iPb9w96igTmvgA6wMBiElM8rPdZAyLeg4nh3zqKgLjxjSZyjOR4c7kgJNr070kTQKTAQSSdrbKhKnDt4aj0j3a9ymyiNSupCIoxsEsmejsjsGf8H-j6M0CjH47R9ovIpdbqB3IN6XanaQew3o_FcE0CJlNFgqAD_1uvumj8zKjpaX4nAJI2qHrr6siSusREmFt7_eaqWUxd1R31ccqltk2-w_FTmqhg7VkdOogXDB1IXUJFpQRpg_iHgN4frHY9MzqZQGeupUFkiVP7N_yz-g_EEJdFYGqVjl1jU3Wqwbsd6EkHWPq2mtQYa_Zlm4-EgS87Bzo0KAZjVt7U1zBT8xw";

    public static String placeholderKeyA = "fslkjdl34itfdkiDFGJordkdjfsldfjkd";
    public static String placeholderKeyB = "sfdl23iwoiusdfjEKjsdfolesdlfjelksdo";

    /** Start of a guest's login token; the device id follows after a colon. */
    public static String guestPrefix = "guest";

    public static String signingCertificate = "MIIT7wYJKoZIhvcNAQcCoIIT4DCCE9wCAQExCzAJBgUrDgMCGgUAMIIDkAYJKoZIhvcNAQcBoIIDgQSCA30xggN5MAoCAQgCAQEEAhYAMAoCARQCAQEEAgwAMAsCAQECAQEEAwIBADALAgELAgEBBAMCAQAwCwIBDgIBAQQDAgFvMAsCAQ8CAQEEAwIBADALAgEQAgEBBAMCAQAwCwIBGQIBAQQDAgEDMAwCAQoCAQEEBBYCNCswDQIBDQIBAQQFAgMBhwUwDQIBEwIBAQQFDAMxLjAwDgIBCQIBAQQGAgRQMjQ3MBICAQMCAQEECgwIMC43LjY1NzAwGAIBBAIBAgQQDNJgjXBpgQ5i1I/FgDdeKjAbAgEAAgEBBBMMEVByb2R1Y3Rpb25TYW5kYm94MBwCAQUCAQEEFMlr1WNHGXpM/sjfPVaIA9PvSVLiMB4CAQwCAQEEFhYUMjAxNi0xMi0xMVQxMzozMTozNlowHgIBEgIBAQQWFhQyMDEzLTA4LTAxVDA3OjAwOjAwWjAjAgECAgEBBBsMGWNvbS51d2FuLmxpZ2h0bmluZ3JhbmdlcnMwPQIBBwIBAQQ1/obHx3m/bht7TCwl2VMsggTauk7p1UMv9S+EvuQa+6cO3rblVXafFuJJ4KQru8R07nW5dvYwXQIBBgIBAQRV+aO228/OAwZ73Pk3ljWTcW3TW/70z+RinGgoAuaY5IHmnlHqAVhccFIY2CZQaHnIj3ObpzQi7PIbOecxMAPLkW6rSjxU3lLvwkgLl7Pq7apJBxhPxDCCAWcCARECAQEEggFdMYIBWTALAgIGrAIBAQQCFgAwCwICBq0CAQEEAgwAMAsCAgawAgEBBAIWADALAgIGsgIBAQQCDAAwCwICBrMCAQEEAgwAMAsCAga0AgEBBAIMADALAgIGtQIBAQQCDAAwCwICBrYCAQEEAgwAM";


    /**
     * Returns everything after the first colon, with each "<br>" turned into a newline. Without a
     * colon the input comes back unchanged, "<br>" included. Example: "12:Hi<br>there" gives
     * "Hi\nthere". A null argument throws NullPointerException from indexOf.
     */
    public static String textAfterColon(String str) {
        int colonPos = str.indexOf(":");
        if (colonPos != -1) {
            // replaceAll takes a regular expression, but "<br>" holds no special characters, so it
            // matches literally.
            str = str.substring(colonPos+1).replaceAll("<br>", "\n");
        }
        return str;
    }

    /**
     * Example: 375 gives "375:", the prefix that textAfterColon removes.
     */
    public static String formatLabel(int resId) {
        StringBuilder builder = new StringBuilder();
        return builder.append(resId).append(":").toString();
    }

}
