/*
 * Each createContext call returns a new SDKContext whatever the type string; initialize and
 * dispose do nothing.
 */
package com.eltenix.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDKExtension implements FREExtension{

	@Override
	public FREContext createContext(String contextType) {	
		return new SDKContext();
	}

	@Override
	public void dispose() {		
	}

	@Override
	public void initialize() {
	}

}
