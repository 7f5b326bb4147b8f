package com.peldavik.aegis;

import android.os.Environment;
import android.os.UserHandle;
import android.util.AtomicFile;
import android.util.SparseArray;
import android.util.Xml;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class WardenUtils {
    public static final String TAG;

    public static final int MODE_ALLOWED = 0;
    public static final int MODE_ERRORED = 1;

    private static final AtomicFile settingsFile;

    private static WardenUtils instance;
    private static final String[] strings;

    private int version = 0;

    // Decodes the string table, then sets up the tag and the state file.
    static {
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0003';
        int position = -1;
        outer:
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int round = -1;
            while (true) {
                String value = decode(toChars(chunk));
                switch (round) {
                    case 0: {
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;

                        TAG = strings[3];

                        File systemDir = new File(Environment.getDataDirectory(), strings[6]);
                        settingsFile = new AtomicFile(new File(systemDir, strings[2]));
                        break outer;
                    }
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                round = 0;
            }
        }
    }

    public static WardenUtils getInstance() {
        if (instance == null) {
            instance = new WardenUtils();
        }
        return instance;
    }

    // User 0 keeps the original file; each other user has its own under its system directory.
    private static AtomicFile fileForUser(int userId) {
        return userId == UserHandle.USER_SYSTEM ? settingsFile
                : new AtomicFile(new File(Environment.getUserSystemDirectory(userId), strings[2]));
    }

    void writeState(int userId, Map<String, WardenInfo.PackageInfo> managedPackages) {
        AtomicFile file = fileForUser(userId);
        synchronized (settingsFile) {
            FileOutputStream fstr;
            try {
                fstr = file.startWrite();
            } catch (IOException e) {
                return;
            }
            try {
                XmlSerializer out = new FastXmlSerializer();
                out.setOutput(fstr, StandardCharsets.UTF_8.name());
                out.startDocument(null, true);
                out.startTag(null, strings[5]);
                out.attribute(null, strings[1], String.valueOf(1));
                for (String pkg : managedPackages.keySet()) {
                    out.startTag(null, strings[0]);
                    WardenInfo.PackageInfo managedPackage = managedPackages.get(pkg);
                    out.attribute(null, "", managedPackage.getPackageName());
                    SparseArray<WardenInfo.UidInfo> uidsInfo = managedPackage.getUidsInfo();
                    for (int i = 0; i < uidsInfo.size(); i++) {
                        out.startTag(null, strings[4]);
                        WardenInfo.UidInfo uidInfo = uidsInfo.valueAt(i);
                        out.attribute(null, "", String.valueOf(uidInfo.getUid()));
                        out.attribute(null, "", Integer.toString(uidInfo.getMode()));
                        out.endTag(null, strings[4]);
                    }
                    out.endTag(null, strings[0]);
                }
                out.endTag(null, strings[5]);
                out.endDocument();
                file.finishWrite(fstr);
            } catch (IOException e) {
                file.failWrite(fstr);
            }
        }
    }

    Map<String, WardenInfo.PackageInfo> readState(int userId) {
        AtomicFile file = fileForUser(userId);
        synchronized (settingsFile) {
            FileInputStream fstr;
            synchronized (this) {
                try {
                    fstr = file.openRead();
                } catch (FileNotFoundException e) {
                    return null;
                }
                Map<String, WardenInfo.PackageInfo> managedPackages
                        = new HashMap<String, WardenInfo.PackageInfo>();
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(fstr, StandardCharsets.UTF_8.name());
                    int type;
                    while ((type = parser.next()) != XmlPullParser.START_TAG
                            && type != XmlPullParser.END_DOCUMENT) {
                        ;
                    }
                    if (type != XmlPullParser.START_TAG) {
                        return null;
                    }
                    int outerDepth = parser.getDepth();
                    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                            && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                        if (type == XmlPullParser.END_TAG
                                || type == XmlPullParser.TEXT) {
                            continue;
                        }
                        String tagName = parser.getName();
                        if (tagName.equals(strings[5])) {
                            version = Integer.valueOf(parser.getAttributeValue(null, strings[1]));
                            if (version < 1) {
                                return null;
                            }
                        } else if (tagName.equals(strings[0])) {
                            WardenInfo.PackageInfo pkg = readPackageInfo(parser);
                            managedPackages.put(pkg.getPackageName(), pkg);
                        } else {
                            XmlUtils.skipCurrentTag(parser);
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fstr.close();
                    } catch (IOException e) {}
                }
                return managedPackages;
            }
        }
    }

    private WardenInfo.PackageInfo readPackageInfo(XmlPullParser parser)
            throws NumberFormatException, XmlPullParserException, IOException {
        int type;
        String name = parser.getAttributeValue(null, "");
        int outerDepth = parser.getDepth();
        SparseArray<WardenInfo.UidInfo> uidsInfo = new SparseArray<>();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG
                    || type == XmlPullParser.TEXT) {
                continue;
            }
            if (parser.getName().equals(strings[4])) {
                WardenInfo.UidInfo uidInfo = readUidInfo(parser);
                uidsInfo.put(uidInfo.getUid(), uidInfo);
                continue;
            }
            XmlUtils.skipCurrentTag(parser);
        }
        return new WardenInfo.PackageInfo(name, uidsInfo);
    }

    private WardenInfo.UidInfo readUidInfo(XmlPullParser parser)
            throws NumberFormatException, XmlPullParserException, IOException {
        int uid = Integer.parseInt(parser.getAttributeValue(null, ""));
        int mode = Integer.parseInt(parser.getAttributeValue(null, ""));
        return new WardenInfo.UidInfo(uid, mode);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 163;
                    break;
                case 4:
                    key = 76;
                    break;
                case 5:
                    key = 137;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
