/*
 * Calls a SOAP web service through ksoap2 to get the newest published version of the app and maps
 * the reply into an itemPacketUpdatePackage. Transport, parsing and field errors are thrown to the
 * caller; checkUpdate turns them into a null result.
 */
package com.cysatro.on_sho.appUpdate;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * لای کلاس ارسال درخواست بصورت Background جهت بررسی اطلاعات اپ جدید
 */
public class webServiceRequest {

	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME_GetMaxVersion = "getMaxVersion";
	private static String URL = "https://panel.example/service.asmx";


	
	public itemPacketUpdatePackage getMaxVersion() throws IOException,
			XmlPullParserException, Exception {

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GetMaxVersion);

		//إعداد الاتصال
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);

		request.addProperty("application", 32);
		// Makes ksoap2 encode the request in the form ASP.NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// this is the actucal part that will call the webservice
		androidHttpTransport.call(NAMESPACE + METHOD_NAME_GetMaxVersion, envelope);
		SoapObject soap = ((SoapObject) envelope.bodyIn);
		Log.e("soap version", soap + "");
		// The reply's fields sit inside the getMaxVersionResult object.
		SoapObject soap1 = ((SoapObject) soap.getProperty("getMaxVersionResult"));
		itemPacketUpdatePackage itemPacket = new itemPacketUpdatePackage();

		// Each property is turned into text and parsed; a non-numeric id or version throws
		// NumberFormatException, which reaches the caller.
		itemPacket.id = Integer.parseInt(soap1.getProperty("id") + "");
		itemPacket.name = soap1.getProperty("name") + "";
		// The description arrives under the property name dec.
		itemPacket.decsription = soap1.getProperty("dec") + "";
		itemPacket.version = Integer.parseInt(soap1.getProperty("version") + "");

		Log.e("package manager", itemPacket.toString());

		return itemPacket;

	}

}
