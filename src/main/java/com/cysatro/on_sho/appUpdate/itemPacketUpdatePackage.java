/*
 * Serializable record of one update offered by the server. webServiceRequest fills it and the
 * notification Intent carries it. getFileName joins name and id, so name "app" with id 7 gives
 * "app7.apk"; getLink also puts the version in the URL.
 */
package com.cysatro.on_sho.appUpdate;

import java.io.Serializable;

public class itemPacketUpdatePackage  implements Serializable {
	
	
	public String getLink(){
		return "https://panel.example/Application/"+name+version+"_"+id+".apk"; 
	}
	
	public String getFileName(){
		return name+id+".apk";	
	}
	
	public int id;	
	public String name;
	public String decsription;
	public int version;
	
	private static final long serialVersionUID = -1450383686614063426L;

	
	@Override
	public String toString(){
		return " id = "+ id +"   desc: "+decsription+"  version:"+ version;
	}

}
