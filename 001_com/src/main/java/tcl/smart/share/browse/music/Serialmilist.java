/*
 * Serializable wrapper that lets a whole list of song entries be put in a Bundle and passed to the
 * player screen; the constructor stores the given list as it is.
 */
package tcl.smart.share.browse.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Serialmilist implements Serializable{

	private static final long serialVersionUID = 123456L;
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Serialmilist (List<milist> milist) {
		this.milist = milist;
	}

	private List<milist> milist=new ArrayList<milist>();

	public List<milist> getMilist() {
		return milist;
	}

	public void setMilist(List<milist> milist) {
		this.milist = milist;
	}
	

}
