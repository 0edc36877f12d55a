// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Writes a SoapObject as the request element in its namespace and its properties as child
 * elements sharing that namespace, as a .NET service reads them (the caller sets dotNet). Reads
 * the response element into a SoapObject: elements with children become SoapObjects, others
 * their text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Never read here: writing always acts as ksoap2 does with dotNet true; with it false, ksoap2
     * prefixes the request element's namespace and leaves its children unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject o = (SoapObject) bodyOut;
        sb.append('<').append(o.getName()).append(" xmlns=\"").append(escape(o.getNamespace())).append("\">");
        writeProperties(sb, o);
        sb.append("</").append(o.getName()).append('>');
    }

    private void writeProperties(StringBuilder sb, SoapObject o) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String n = o.getPropertyName(i);
            Object v = o.getPropertyValue(i);
            sb.append('<').append(n).append('>');
            if (v instanceof SoapObject) {
                writeProperties(sb, (SoapObject) v);
            } else {
                sb.append(escape(String.valueOf(v)));
            }
            sb.append("</").append(n).append('>');
        }
    }

    @Override
    protected Object parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    hasChildren = true;
                    String childName = parser.getName();
                    o.addProperty(childName, parseElement(parser));
                    break;
                case XmlPullParser.TEXT:
                    text.append(parser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of response");
                default:
                    break;
            }
        }
        // An element with only text comes back here as a String, where ksoap2 gives a
        // SoapPrimitive.
        return hasChildren ? o : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
