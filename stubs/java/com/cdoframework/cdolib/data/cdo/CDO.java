/*
 * Stand-in for the outside CDO framework (com.cdoframework.cdolib), which no registry serves.
 * A CDO is an ordered map of typed fields written as XML: STRF (string), NF (int), LF (long)
 * and CDOF (nested CDO). Only the members the app calls are here.
 */
package com.cdoframework.cdolib.data.cdo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDO {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setStringValue(String key, String value) {
        fields.put(key, value);
    }

    public void setIntegerValue(String key, int value) {
        fields.put(key, value);
    }

    public void setLongValue(String key, long value) {
        fields.put(key, value);
    }

    public void setCDOValue(String key, CDO value) {
        fields.put(key, value);
    }

    /** The field as text, or null when it is absent. */
    public String getStringValue(String key) {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    public int getIntegerValue(String key) {
        return (int) getLongValue(key);
    }

    public long getLongValue(String key) {
        Object value = fields.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            throw new IllegalArgumentException("no field " + key);
        }
        return Long.parseLong(value.toString().trim());
    }

    public CDO getCDOValue(String key) {
        Object value = fields.get(key);
        if (value instanceof CDO) {
            return (CDO) value;
        }
        throw new IllegalArgumentException("no CDO field " + key);
    }

    public boolean exists(String key) {
        return fields.containsKey(key);
    }

    /** True when the field is absent or an empty string. */
    public boolean isEmpty(String key) {
        Object value = fields.get(key);
        return value == null || "".equals(value);
    }

    public String toXML() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        write(out);
        return out.toString();
    }

    private void write(StringBuilder out) {
        out.append("<CDO>");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            String tag = v instanceof CDO ? "CDOF" : v instanceof Integer ? "NF" : v instanceof Long ? "LF" : "STRF";
            out.append('<').append(tag).append(" N=\"").append(escape(e.getKey())).append('"');
            if (v instanceof CDO) {
                out.append('>');
                ((CDO) v).write(out);
                out.append("</CDOF>");
            } else {
                out.append(" V=\"").append(escape(String.valueOf(v))).append("\"/>");
            }
        }
        out.append("</CDO>");
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\n': b.append("&#10;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Parses the XML toXML writes; throws IllegalArgumentException on anything else. */
    public static CDO fromXML(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            if (!"CDO".equals(root.getTagName())) {
                throw new IllegalArgumentException("not a CDO: " + root.getTagName());
            }
            return read(root);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad CDO XML", e);
        }
    }

    private static CDO read(Element element) {
        CDO cdo = new CDO();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element field = (Element) node;
            String key = field.getAttribute("N");
            String value = field.getAttribute("V");
            switch (field.getTagName()) {
                case "STRF": cdo.setStringValue(key, value); break;
                case "NF": cdo.setIntegerValue(key, Integer.parseInt(value.trim())); break;
                case "LF": cdo.setLongValue(key, Long.parseLong(value.trim())); break;
                case "CDOF":
                    CDO inner = new CDO();
                    NodeList sub = field.getElementsByTagName("CDO");
                    if (sub.getLength() > 0) {
                        inner = read((Element) sub.item(0));
                    }
                    cdo.setCDOValue(key, inner);
                    break;
                default: throw new IllegalArgumentException("unknown field type " + field.getTagName());
            }
        }
        return cdo;
    }

    @Override
    public String toString() {
        return toXML();
    }
}
