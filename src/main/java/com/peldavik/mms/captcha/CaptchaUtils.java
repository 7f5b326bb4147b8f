package com.peldavik.mms.captcha;

import com.peldavik.aegis.PacifierInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptchaUtils {

    private static String[] captchaHints;

    private static String[] captchaBrandWords;

    private static String[] lowercaseMarkers;

    private static String[] excludedWords;

    private static final String[] regexPatterns;

    static {
        // Two encoded blobs; every chunk is preceded by its length, the first length of each blob is given here
        String[] decoded = new String[46];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0003';
        int index = -1;
        boolean lastBlob = false;
        while (true) {
            index++;
            decoded[count++] = decodeXorString(toCharArrayPadded(blob.substring(index, index + chunkLength)));
            if ((index += chunkLength) < blobLength) {
                chunkLength = blob.charAt(index);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0004';
            index = -1;
            lastBlob = true;
        }
        regexPatterns = decoded;

        captchaHints = new String[]{
                regexPatterns[0],
                regexPatterns[39],
                regexPatterns[27],
                regexPatterns[41],
                regexPatterns[16],
                regexPatterns[33],
                regexPatterns[25],
                regexPatterns[12],
                regexPatterns[5],
                regexPatterns[38],
                regexPatterns[17],
                regexPatterns[45],
                regexPatterns[4],
                regexPatterns[14],
                regexPatterns[21],
                regexPatterns[36],
                regexPatterns[40],
                regexPatterns[19],
                regexPatterns[35],
                regexPatterns[32],
                regexPatterns[18],
                regexPatterns[30],
                regexPatterns[28],
                regexPatterns[44],
                regexPatterns[11],
                regexPatterns[26],
                regexPatterns[22],
                regexPatterns[3],
                regexPatterns[6],
                regexPatterns[29],
                regexPatterns[43],
                regexPatterns[1],
                regexPatterns[7],
        };

        captchaBrandWords = new String[]{
                regexPatterns[42],
                regexPatterns[20],
        };

        lowercaseMarkers = new String[]{
                regexPatterns[2],
                regexPatterns[9],
        };

        excludedWords = new String[]{
                regexPatterns[37],
        };
    }

    public static CaptchaInfo getCaptchaInfo(final String message, String sender) {
        int flag = ProviderUtils.flag;

        CaptchaInfo captchaInfo = new CaptchaInfo();
        if (!matchesCaptchaPattern(message)) {
            if (containsLowercaseMarker(message)) {
                captchaInfo.setCaptcha(findCaptchaCandidate(message));
                if (flag == 0) {
                    captchaInfo.setProvider(extractProvider(message, sender));
                    return captchaInfo;
                }
                PacifierInfo.counter++;
            }
        }
        if (!containsCaptchaHint(message)) return null;
        captchaInfo.setCaptcha(extractCaptchaCode(message));
        if (flag != 0) return null;
        captchaInfo.setProvider(extractProvider(message, sender));
        return captchaInfo;
    }

    private static boolean containsCaptchaHint(final String message) {
        for (String hint : captchaHints) {
            if (message.contains(hint)) return true;
        }
        return false;
    }

    private static boolean containsLowercaseMarker(final String message) {
        for (String marker : lowercaseMarkers) {
            if (message.toLowerCase(Locale.ENGLISH).contains(marker)) return true;
        }
        return false;
    }

    private static boolean matchesCaptchaPattern(final String message) {
        Matcher matcher = Pattern.compile(regexPatterns[13]).matcher(message);
        if (matcher.find() || message.contains("") || message.contains("") || message.contains("")) {
            return true;
        }
        return false;
    }

    private static String extractCaptchaCode(final String message) {
        int flag = ProviderUtils.flag;

        for (String excluded : excludedWords) {
            if (message.contains(excluded)) {
                return "";
            }
        }
        Matcher matcher = Pattern.compile(regexPatterns[23]).matcher(message);
        String result = "";
        int bestScore = -1;
        // With the flag set, the matcher is read before the first search
        boolean searchNext = flag == 0;
        while (true) {
            if (searchNext && !matcher.find()) {
                return result;
            }
            if (matcher.group().length() > 3
                    && matcher.group().length() < 8
                    && !matcher.group().contains("")
                    && !message.contains("" + matcher.group())
                    && hasHintOrMarkerNear(matcher.group(), message)) {
                if (bestScore == -1) {
                    result = matcher.group();
                }
                int score = scoreCandidate(matcher.group());
                if (score > bestScore) {
                    result = matcher.group();
                    bestScore = score;
                }
            }
            searchNext = true;
        }
    }

    private static String findCaptchaCandidate(final String message) {
        int flag = ProviderUtils.flag;

        Matcher matcher = Pattern.compile(regexPatterns[31]).matcher(message);
        // With the flag set, the matcher is read before the first search
        boolean searchNext = flag == 0;
        while (true) {
            if (searchNext && !matcher.find()) {
                return "";
            }
            if (matcher.group().length() > 3 && matcher.group().length() <= 8 && !matcher.group().contains("") && hasHintNear(matcher.group(), message)) {
                return matcher.group();
            }
            searchNext = true;
        }
    }

    private static int scoreCandidate(final String code) {
        if (code.matches(regexPatterns[24])) {
            return 2;
        }
        if (code.matches(regexPatterns[34])) {
            return 0;
        }
        return 1;
    }

    private static boolean hasHintNear(final String candidate, final String message) {
        int startIndex = 0;
        int endIndex = message.length();
        if (message.indexOf(candidate) > 12) {
            startIndex = message.indexOf(candidate) - 12;
        }
        String fragment = message.substring(startIndex, endIndex).toLowerCase(Locale.ENGLISH);

        for (String marker : lowercaseMarkers) {
            if (fragment.contains(marker)) {
                fragment = fragment.substring(fragment.indexOf(marker), fragment.length());
                final int candidateIndex = fragment.indexOf(candidate);
                if (candidateIndex != -1 && candidateIndex <= 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasHintOrMarkerNear(final String candidate, final String message) {
        int startIndex = 0;
        int endIndex = message.length();
        if (message.indexOf(candidate) > 12) {
            startIndex = message.indexOf(candidate) - 12;
        }
        String fragment = message.substring(startIndex, endIndex);

        for (String hint : captchaHints) {
            if (fragment.contains(hint)) {
                fragment = fragment.substring(fragment.indexOf(hint), fragment.length());
                final int candidateIndex = fragment.indexOf(candidate);
                if (candidateIndex != -1 && candidateIndex <= 6) {
                    return true;
                }
            }
        }

        for (String marker : captchaBrandWords) {
            if (fragment.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    private static String extractProvider(final String message, final String sender) {
        int flag = ProviderUtils.flag;

        // With the flag set, each matcher is read before its first search
        Matcher matcher = Pattern.compile(regexPatterns[15]).matcher(message);
        boolean searchNext = flag == 0;
        while (true) {
            if (searchNext && !matcher.find()) {
                break;
            }
            if (matcher.group(1) != null && matcher.group(1).length() < 10) {
                return ProviderUtils.analyseSpecialProvider(matcher.group(1), sender);
            }
            searchNext = true;
        }
        matcher = Pattern.compile(regexPatterns[10]).matcher(message);
        searchNext = flag == 0;
        while (true) {
            if (searchNext && !matcher.find()) {
                break;
            }
            if (matcher.group(1) != null && matcher.group(1).length() < 10) {
                return ProviderUtils.analyseSpecialProvider(matcher.group(1), sender);
            }
            searchNext = true;
        }
        matcher = Pattern.compile(regexPatterns[8]).matcher(message);
        searchNext = flag == 0;
        while (true) {
            if (searchNext && !matcher.find()) {
                break;
            }
            if (matcher.group(1) != null && matcher.group(1).length() < 10) {
                return ProviderUtils.analyseSpecialProvider(matcher.group(1), sender);
            }
            searchNext = true;
        }
        return null;
    }


    private static char[] toCharArrayPadded(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0xa3);
        }
        return chars;
    }

    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 7 == 0 ? 213 : (i % 7 == 1 ? 73 : (i % 7 == 2 ? 89 : (i % 7 == 3 ? 55 : (i % 7 == 4 ? 204 : (i % 7 == 5 ? 27 : 163)))))));
        }
        return new String(chars).intern();
    }
}
