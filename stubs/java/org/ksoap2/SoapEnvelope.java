// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A SOAP 1.1 envelope: bodyOut is written into the Body of the request, bodyIn is read from
 * the Body of the response. A Fault in the response is thrown as an IOException.
 */
public abstract class SoapEnvelope {

    /**
     * The version passed in is ignored here: every envelope uses the SOAP 1.1 namespace, whereas
     * ksoap2 uses the 1.2 one for VER12.
     */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">")
                .append("<soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Reads the response document (parser set to process namespaces) into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                        throw new IOException("SOAP Fault: " + faultString(parser));
                    }
                    bodyIn = parseElement(parser);
                }
                return;
            }
        }
        throw new XmlPullParserException("No SOAP Body in response");
    }

    protected abstract void writeBody(StringBuilder sb);

    /** Reads the element at the parser's START_TAG through its END_TAG. */
    protected abstract Object parseElement(XmlPullParser parser)
            throws IOException, XmlPullParserException;

    private static String faultString(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                text = parser.nextText();
            }
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return text;
    }
}
