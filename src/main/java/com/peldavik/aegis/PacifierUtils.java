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
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PacifierUtils {
    public static final String TAG;

    private static final AtomicFile atomicFile;

    private static PacifierUtils instance;

    public static final int MODE_ALLOWED = 0;
    public static final int MODE_ERRORED = 1;

    private int version = 0;

    public static PacifierUtils getInstance() {
        if (instance == null) {
            instance = new PacifierUtils();
        }
        return instance;
    }

    // User 0 keeps the original file; each other user has its own under its system directory.
    private static AtomicFile fileForUser(int userId) {
        return userId == UserHandle.USER_SYSTEM ? atomicFile
                : new AtomicFile(new File(Environment.getUserSystemDirectory(userId), strings[3]));
    }

    void saveInfo(int userId, Map<String, PacifierInfo.PackageInfo> packages) {
        boolean flag = WardenInfo.UidInfo.flag;
        AtomicFile file = fileForUser(userId);
        synchronized (atomicFile) {
            FileOutputStream out = null;
            try {
                out = file.startWrite();
            } catch (IOException ioe) {
                return;
            }

            try {
                XmlSerializer serializer = new FastXmlSerializer();
                serializer.setOutput(out, StandardCharsets.UTF_8.name());
                serializer.startDocument(null, true);
                serializer.startTag(null, strings[6]);
                serializer.attribute(null, strings[4], String.valueOf(1));

                // With the flag set, the first entry of each level is written without checking that one exists
                Iterator<String> packageNames = packages.keySet().iterator();
                boolean skipPackageCheck = flag;
                while (skipPackageCheck || packageNames.hasNext()) {
                    skipPackageCheck = false;
                    serializer.startTag(null, strings[2]);
                    PacifierInfo.PackageInfo packageInfo = packages.get(packageNames.next());
                    serializer.attribute(null, "", packageInfo.getPackageName());
                    SparseArray<PacifierInfo.UidInfo> uidsInfo = packageInfo.getUidsInfo();
                    int uidsCount = 0;
                    boolean skipUidCheck = flag;
                    while (skipUidCheck || uidsCount < uidsInfo.size()) {
                        skipUidCheck = false;
                        serializer.startTag(null, strings[5]);
                        PacifierInfo.UidInfo uidInfo = uidsInfo.valueAt(uidsCount);
                        serializer.attribute(null, "", String.valueOf(uidInfo.getUid()));
                        serializer.attribute(null, "", Integer.toString(uidInfo.getMode()));
                        Map<String, PacifierInfo.Action> actions = uidInfo.getActions();
                        Iterator<String> actionNames = actions.keySet().iterator();
                        boolean skipActionCheck = flag;
                        while (skipActionCheck || actionNames.hasNext()) {
                            skipActionCheck = false;
                            PacifierInfo.Action action = actions.get(actionNames.next());
                            serializer.startTag(null, strings[0]);
                            serializer.attribute(null, "", action.getName());
                            serializer.attribute(null, "", String.valueOf(action.getMode()));
                            serializer.endTag(null, strings[0]);
                        }
                        serializer.endTag(null, strings[5]);
                        uidsCount++;
                    }
                    serializer.endTag(null, strings[2]);
                }

                serializer.endTag(null, strings[6]);
                serializer.endDocument();
                file.finishWrite(out);
            } catch (IOException ioe) {
                file.failWrite(out);
            }
        }
    }

    Map<String, PacifierInfo.PackageInfo> loadInfo(int userId) {
        boolean flag = WardenInfo.UidInfo.flag;
        AtomicFile file = fileForUser(userId);
        synchronized (atomicFile) {
            synchronized (this) {
                FileInputStream in = null;
                try {
                    in = file.openRead();
                } catch (FileNotFoundException fnfe) {
                    return null;
                }
                Map<String, PacifierInfo.PackageInfo> packages = new HashMap<>();

                try {
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(in, StandardCharsets.UTF_8.name());

                        int type = 0;
                        while ((type =
                                parser.next()) != XmlPullParser.START_TAG
                                && type != XmlPullParser.END_DOCUMENT) {
                        }

                        if (type != XmlPullParser.START_TAG) {
                            return null;
                        }

                        final int depth = parser.getDepth();
                        // With the flag set, the current start tag is handled before advancing
                        boolean readNext = !flag;
                        while (true) {
                            if (readNext) {
                                if ((((type =
                                        parser.next()) == XmlPullParser.END_DOCUMENT)
                                        || (type == XmlPullParser.END_TAG
                                        && parser.getDepth() <= depth))) {
                                    return packages;
                                }
                            }
                            readNext = true;

                            if (type == XmlPullParser.END_TAG
                                    || type == XmlPullParser.TEXT
                                    && !flag) {
                                continue;
                            }

                            String tag = parser.getName();
                            if (tag.equals(strings[6])) {
                                version = Integer.parseInt(parser.getAttributeValue(null,
                                        strings[4]));
                                if (version < 1) {
                                    return null;
                                }
                            } else {
                                if (tag.equals(strings[2])) {
                                    PacifierInfo.PackageInfo packageInfo = parsePackageInfo(parser);
                                    packages.put(packageInfo.getPackageName(), packageInfo);
                                    if (!flag) {
                                        continue;
                                    }
                                }
                                XmlUtils.skipCurrentTag(parser);
                            }
                        }
                    } catch (XmlPullParserException xppe) {
                        xppe.printStackTrace();
                        return packages;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        return packages;
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }


    private PacifierInfo.PackageInfo parsePackageInfo(XmlPullParser parser) throws NumberFormatException,
            XmlPullParserException, IOException {
        String packageName = parser.getAttributeValue(null, "");
        boolean flag = WardenInfo.UidInfo.flag;
        final int depth = parser.getDepth();
        int type = 0;
        SparseArray<PacifierInfo.UidInfo> uidsInfo = new SparseArray<>();

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.END_TAG
                    || type == XmlPullParser.TEXT
                    && !flag) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals(strings[5])) {
                PacifierInfo.UidInfo uidInfo = parseUidInfo(parser);
                uidsInfo.put(uidInfo.getUid(), uidInfo);
                if (!flag) {
                    continue;
                }
            }
            XmlUtils.skipCurrentTag(parser);
        }
        return new PacifierInfo.PackageInfo(packageName, uidsInfo);
    }

    private PacifierInfo.UidInfo parseUidInfo(XmlPullParser parser) throws NumberFormatException,
            XmlPullParserException, IOException {
        int uid = Integer.parseInt(parser.getAttributeValue(null, ""));
        boolean flag = WardenInfo.UidInfo.flag;
        int type = 0;
        int mode = Integer.parseInt(parser.getAttributeValue(null, ""));
        Map<String, PacifierInfo.Action> actions = new HashMap<>();
        final int depth = parser.getDepth();

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.END_TAG
                    || type == XmlPullParser.TEXT
                    && !flag) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals(strings[0])) {
                String actionName = parser.getAttributeValue(null,
                        "");
                String actionMode = parser.getAttributeValue(null,
                        "");
                PacifierInfo.Action action = new PacifierInfo.Action(actionName, Integer.parseInt(actionMode));
                actions.put(actionName, action);
                if (!flag) {
                    continue;
                }
            }
            XmlUtils.skipCurrentTag(parser);
        }
        return new PacifierInfo.UidInfo(uid, mode, actions);
    }

    private static char[] toXorChars(String s) {
        char[] array = s.toCharArray();
        if (array.length < '\u0002') {
            array[0] ^= 166;
        }
        return array;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            final char xor;
            switch (i % 7) {
                case 0:
                    xor = '\u00ab';
                    break;
                case 1:
                    xor = '\u007e';
                    break;
                case 2:
                    xor = '\u004a';
                    break;
                case 3:
                    xor = '\u0060';
                    break;
                case 4:
                    xor = '\u00cd';
                    break;
                case 5:
                    xor = '\u0093';
                    break;
                default:
                    xor = '\u00a6';
                    break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    // Decodes the string table chunk by chunk, then sets up the tag and the backing file
    static {
        String[] strs = new String[8];
        int n = 0;
        String xorStringRaw_ = "";
        int len = ""
                .length();
        char chunkLength = '\u0006';
        int n2 = -1;
        outer:
        while (true) {
            n2++;
            String reader = xorStringRaw_.substring(n2, n2 + chunkLength);
            int state = -1;
            while (true) {
                String xored = xorToString(toXorChars(reader));
                switch (state) {
                    case 0: {
                        strs[n++] = xored;
                        if ((n2 += chunkLength) < len) {
                            chunkLength = xorStringRaw_.charAt(n2);
                            break;
                        }
                        strings = strs;
                        TAG = strings[1];
                        File dataDirectory = Environment.getDataDirectory();
                        atomicFile = new AtomicFile(new File(new File(dataDirectory, strings[7]), strings[3]));
                        break outer;
                    }
                    default: {
                        strs[n++] = xored;
                        if ((n2 += chunkLength) < len) {
                            chunkLength = xorStringRaw_.charAt(n2);
                            continue outer;
                        }
                        xorStringRaw_ = "";
                        len = "".length();
                        chunkLength = '\b';
                        n2 = -1;
                        break;
                    }
                }
                n2++;
                reader = xorStringRaw_.substring(n2, n2 + chunkLength);
                state = 0;
            }
        }
    }
}
