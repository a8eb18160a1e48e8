/*
 * Exposes device, app and identifier data to an Adobe AIR app as named native functions, most of
 * them thin wrappers around Android system services or com.eltenix helper classes. getFunctions
 * builds a name-to-function map that the AIR side calls by name. Advertising and previous-ID state
 * lives in the nested Udids class as static fields shared by every context, and getUdids persists
 * it in activity preferences. Several functions record the calling context in a static field that
 * other code can read through getCurrentContext.
 */
package com.eltenix.ane;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.eltenix.InstallReceiver;
import com.eltenix.core.extensions.udids.ElteNixUdid;
import com.eltenix.core.extensions.udids.ODIN;
import com.eltenix.core.extensions.udids.OpenUDID_manager;
import com.eltenix.core.utils.DTDApplication;
import com.eltenix.core.utils.Root;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.utils.MetricsSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each function returns its value as an FREObject, and almost all of them return null instead of
 * throwing when anything fails.
 */
public class SDKContext extends FREContext {

    /**
     * Set by initNativeCode, sdkInitialized, initPush, setSmallIcon and setLargeIcon, so it holds
     * whichever context made the latest of those calls; it stays null until one of them runs.
     */
    private static FREContext _currentContext;

	/**
	 * Lets code outside this class reach the AIR context without holding a reference to it.
	 */
	public static FREContext getCurrentContext(){
	    return _currentContext;
    }

	private static final int BITS_PER_HEX_DIGIT = 4;
	/**
	 * Index i holds the lowercase digit for nibble value i, so a value from 0 to 15 maps straight
	 * to its symbol.
	 */
	private static final String[] hexSymbols  = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
	
	/**
	 * Parses the text as base 16, so "0000000a" gives 10; eight digits above "7fffffff" overflow
	 * int and throw NumberFormatException.
	 */
	private static int stringHexToInt(String hexSymbol){
		return Integer.parseInt(hexSymbol.toUpperCase(), 16);
	}
				
	/**
	 * Produces exactly two lowercase hex characters for one byte, high nibble first.
	 */
	private static String toHexFromByte(byte b){
		byte l, r;
		// The byte is sign-extended to int before the shift, so the mask is needed: (byte)0xA3
		// shifts to a negative int, and & 0xF leaves 0xA, which gives "a3" together with the low
		// nibble 3.
		l = (byte)((b >>> BITS_PER_HEX_DIGIT) & 0xF);
		r = (byte)(b & 0xF);
		return hexSymbols[l] + hexSymbols[r];
	}
	
	/**
	 * Null or empty input gives "", which holds no marker, so a caller that searches this text
	 * then fails its lookup.
	 */
	public static String toHexFromBytes(byte[] bytes){
		if(bytes == null || bytes.length == 0) {
			return "";
		}
		// Two characters per byte, so the builder never has to grow.
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for(int i = 0; i < bytes.length; i++) {
			sb.append(toHexFromByte(bytes[i]));
		}
		return sb.toString();
	}
					
	// Reads the 4-byte value that follows the "7870" marker in the saved file, then deletes the file
	public static int getCurrentLevel(Context context){
		// Returns -1 for a missing or unreadable file or for text that cannot be parsed, and
		// deletes the file only when it was opened.
		FileInputStream in = null;
		try{
			in = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + File.separator + "b1"));

            // Reads the whole file in one call and takes available() as its size.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String file = toHexFromBytes(buffer);
            // Example: bytes 78 70 00 00 00 05 become "787000000005", the marker sits at index 0,
            // and the eight digits from index 4 to 12, "00000005", parse to 5.
            int index = file.indexOf("7870");
            // Eight hex characters are four bytes; text shorter than that after the marker throws,
            // and the catch turns that into -1.
            String dataStr = file.substring(index + 4, index + 12);
            return stringHexToInt(dataStr);
        }catch (Exception e){
			// Covers a missing file, a short buffer and an int overflow alike.
			return -1;
		} finally {
            if (in != null)
                try {
                    in.close();
                    // The file is removed only after it has been read, so a second call finds no
                    // file and returns -1.
                    new File(context.getFilesDir().getAbsolutePath() + File.separator + "b1").delete();
                } catch (IOException e) {
                }
        }
	}
	
	/**
	 * Nothing to release; all shared state is static and outlives the context.
	 */
	@Override
	public void dispose() {

	}
	
	/**
	 * Holds identifier state in static fields, so every SDKContext sees the same values.
	 */
	public static class Udids{
		/**
		 * Filled only by the background task's result, and only when tracking is not limited.
		 */
		private static String AdvertisingId;
        /**
         * Raw identifier from the advertising client, stored whether or not tracking is limited.
         */
        private static String AndroidAdId;
        /**
         * Stays null until getAdId first runs, then defaults to false until the lookup reports the
         * real value.
         */
        private static Boolean IsLimitTrackingEnabled;
				
		/**
		 * Does not block: the first call starts a lookup and returns null, and later calls return
		 * the cached ID once the task has finished. While the cache is still null, each call
		 * starts a fresh task.
		 */
		public static String getAdId(final Context c) {

			if(AdvertisingId == null){
				
				// Gives isLimitAdTackingEnabled a value to unbox before the background lookup
				// finishes.
				if(IsLimitTrackingEnabled == null)
                    IsLimitTrackingEnabled = false;
				
				AsyncTask<Void, Void, String> adIdTask = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// The advertising client lookup only runs on API 14 and above; older
						// devices get null.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							try {
								// Checks that the Play Services class is on the classpath first,
								// so a build without it takes the ClassNotFoundException path
								// instead of failing on the call below.
								Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
								try{
                                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(c);
                                    // AndroidAdId keeps the raw ID even when tracking is limited,
                                    // while the cached AdvertisingId stays null in that case.
                                    IsLimitTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                                    AndroidAdId = adInfo.getId();
                                    // With tracking limited the task yields null, so AdvertisingId
                                    // stays null and later calls keep starting new lookups.
                                    if(!IsLimitTrackingEnabled){
                                        return AndroidAdId;
                                    }else{
                                        return null;
                                    }

                                }catch(final Exception e){
                                    e.printStackTrace();
                                    return null;
                                }catch(final Error e){
                                    e.printStackTrace();
                                    return null;
                                }
							} catch (ClassNotFoundException e){
                                e.printStackTrace();
                                return null;
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(String id) {
						// Runs on the UI thread after doInBackground, which is where the result
						// becomes visible to later getAdId calls.
						Udids.AdvertisingId = id;
					}
				};
				
				// Needs a thread with a Looper on older platforms; getFunctions and the AIR
				// function calls invoke it from the activity side.
				adIdTask.execute();
			}else {
				return AdvertisingId;
			}

			// Reached right after the task starts, so the caller gets null on this path.
			return null;
		}

		/**
		 * Set as a side effect of getAdId's background task, so it is null until that task
		 * completes.
		 */
		public static String getAndroidAdId(){
			return AndroidAdId;
		}

        /**
         * Unboxes the field, so getAdId must have run at least once; getFunctions calls it when
         * the map is built.
         */
        public static boolean isLimitAdTackingEnabled(){
            return IsLimitTrackingEnabled;
        }
        
		/**
		 * Returns a pair, index 0 the current ID and index 1 the previous one. Both fall back to
		 * ElteNixUdid's custom UDID when nothing better exists. The context must be an Activity
		 * because the values are kept in activity preferences.
		 */
		public static String[] getUdids(Context c){
			String[] udids = new String[2];
			// Usually null on the very first call because getAdId is asynchronous, so the custom
			// UDID is used until the advertising ID arrives.
			String ad_id = getAdId(c);			
			if (ad_id == null) {
				ad_id = ElteNixUdid.getCustomUDID(c);
			}
			
			// Both reads happen before any write, so the comparison below uses the values from the
			// previous run.
			String storedAdId = GetSavedAdvertisingId(c);
			String prevId = GetSavedPrevAdvertisingId(c);
					
			udids[0] = ad_id;
			
			// Example: stored "A" and current "B" saves "B" as current and "A" as previous, giving
			// ["B","A"]; if the stored value is "B" instead, the saved previous value is returned
			// at index 1.
			if (storedAdId != null) {
				if (!storedAdId.equals(ad_id)) {
					SaveAdvertisingId(c, ad_id);
					SavePrevAdvertisingId(c, storedAdId);
					udids[1] = storedAdId;
				}else{
					udids[1] = prevId;
				}													
			}else{
				SaveAdvertisingId(c, ad_id);
			}
			// Covers a first run, with nothing stored, and an unchanged ID with no saved previous
			// value.
			if(udids[1] == null){
				udids[1] = ElteNixUdid.getCustomUDID(c);
			}				
			return udids;
		}
		
		/**
		 * commit() writes synchronously, so the value is on disk before getUdids returns.
		 */
		private static void SaveAdvertisingId(Context context, String uid) {
		    final SharedPreferences.Editor editor = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).edit();
		    editor.putString("AdUid", uid);
		    editor.commit();
		}
		
		private static void SavePrevAdvertisingId(Context context, String prevId) {
		    final SharedPreferences.Editor editor = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).edit();
		    editor.putString("prevAdUid", prevId);
		    editor.commit();
		}
		
		/**
		 * Activity.getPreferences keys the file by activity class, so a different activity would
		 * see separate values.
		 */
		private static String GetSavedAdvertisingId(Context context) {
			return ((Activity) context).getPreferences(Activity.MODE_PRIVATE).getString("AdUid", null);	
		}
		
		private static String GetSavedPrevAdvertisingId(Context context) {
			return ((Activity) context).getPreferences(Activity.MODE_PRIVATE).getString("prevAdUid", null);	
		}
	}	
	
	@Override
	public Map<String, FREFunction> getFunctions() {		
		// Each key is the name the AIR side passes to call the function, and getFunctions builds a
		// fresh map each time it runs.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
				
		// Starts the advertising ID lookup early so the value is more likely cached by the time
		// the AIR code asks for it.
		Udids.getAdId(getActivity());
		
		//<editor-fold desc="InitNative">
		functionMap.put("initNativeCode", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				// Records this context for getCurrentContext before anything else runs.
				_currentContext = context;
				Udids.getAdId(context.getActivity());
				OpenUDID_manager.sync(context.getActivity());
				return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="sdkInitialized">
		functionMap.put("sdkInitialized", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
                    _currentContext = context;
					// args[0] must be a string, as it goes to DTDApplication together with the
					// activity, and sessions are flushed right after start; any failure is printed
					// and the call still returns null.
					DTDApplication.onApplicationStart(context.getActivity(), args[0].getAsString());
					DTDApplication.flushSessions();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		//</editor-fold>		
		//<editor-fold desc="flushSessions">
		functionMap.put("flushSessions", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				DTDApplication.flushSessions();
				return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="getApplicationVersionName">
		functionMap.put("getApplicationVersionName", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				PackageManager pm = context.getActivity().getPackageManager();
				try {
					return FREObject.newObject(pm.getPackageInfo(context.getActivity().getPackageName(), 0).versionName);
				} catch (Exception e) {
					try {
						return FREObject.newObject("");
					} catch (Exception e1) {
						return null;
					}
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getApplicationVersionCode">
		functionMap.put("getApplicationVersionCode", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				PackageManager pm = context.getActivity().getPackageManager();
				try {
					// Appending "" turns the int code into a String, so the AIR side receives a
					// string such as "42".
					return FREObject.newObject(pm.getPackageInfo(context.getActivity().getPackageName(), 0).versionCode+"");
				} catch (Exception e) {
					try {
						return FREObject.newObject("");
					} catch (Exception e1) {
						return null;
					}
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getInstallSource">
		functionMap.put("getInstallSource", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					return FREObject.newObject("");
				} catch (Exception e) {
					return null;
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getPackageName">
		functionMap.put("getPackageName", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					return FREObject.newObject(context.getActivity().getPackageName());
				} catch (Exception e) {
					return null;
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getUid">
		functionMap.put("getUid", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {					
					// getUdids may save IDs to preferences as a side effect, so reading index 0
					// can update stored state.
					return FREObject.newObject(Udids.getUdids(context.getActivity())[0]);
				} catch (Exception e) {
					return null;
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getPrev">
		functionMap.put("getPrev", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Calls getUdids again rather than reusing an earlier result, so it sees the
                    // same preferences logic as getUid.
                    return FREObject.newObject(Udids.getUdids(context.getActivity())[1]);
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getAdId">
		functionMap.put("getAdId", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Returns null, which becomes an AIR null, until the background lookup has
                    // stored a non-limited ID.
                    return FREObject.newObject(Udids.getAdId(context.getActivity()));
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getAndroidAdId">
		functionMap.put("getAndroidAdId", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Udids.getAndroidAdId());
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
        //<editor-fold desc="isLimitAdTackingEnabled">
        functionMap.put("isLimitAdTackingEnabled", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Always a boolean here because getFunctions has already called getAdId once.
                    return FREObject.newObject(Udids.isLimitAdTackingEnabled());
                } catch (Exception e) {
                    return null;
                }
            }
        });
        //</editor-fold>
		//<editor-fold desc="getScreenDpi">
		functionMap.put("getScreenDpi", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Example: density 2.0 times DENSITY_DEFAULT (160) gives "320", truncated to
					// int and sent as a string.
					return FREObject.newObject((int) (context.getActivity().getResources().getDisplayMetrics().density*DisplayMetrics.DENSITY_DEFAULT)+"");
				} catch (Exception e) {
					return null;
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getScreenInches">
		functionMap.put("getScreenInches", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				Display d = ((WindowManager) context.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                Point p;
                // getRealSize on API 17 and above includes system bar areas; older devices fall
                // back to getMetrics, which can exclude them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    d.getRealSize(realSize);
                    // Puts the long side in x and the short side in y, whatever the orientation.
                    p = new Point(Math.max(realSize.x, realSize.y), Math.min(realSize.x, realSize.y));
                } else{
                    DisplayMetrics metrics = new DisplayMetrics();
                    d.getMetrics(metrics);
                    p = new Point(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
                }

				DisplayMetrics dm = context.getActivity().getResources().getDisplayMetrics();

				// Inches per axis are pixels divided by dots per inch. Example: 1920x1080 at 441
				// dpi gives 4.354 and 2.449, squares 18.955 and 5.997, and a diagonal of about
				// 4.995.
				double x = Math.pow((double) p.x/dm.xdpi,2);
				double y = Math.pow((double) p.y/dm.ydpi,2);

				try {
					return FREObject.newObject(Math.sqrt(x + y)+"");
				} catch (Exception e) {
					return null;
				}
			}
		});
		//</editor-fold>
		//<editor-fold desc="getD2DUid">
		functionMap.put("getD2DUid", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(ElteNixUdid.getCustomUDID(context.getActivity()));
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getOSKey">
		functionMap.put("getOSKey", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject("Android");
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getAndroidID">
		functionMap.put("getAndroidID", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Settings.Secure.getString(context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getManufacturer">
		functionMap.put("getManufacturer", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Build.MANUFACTURER);
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getModel">
		functionMap.put("getModel", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Build.MODEL);
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getSerialId">
			functionMap.put("getSerialId", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Build.SERIAL);
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getBuild">
		functionMap.put("getBuild", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(Build.VERSION.RELEASE);
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getODIN1">
		functionMap.put("getODIN1", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(ODIN.getODIN1(context.getActivity()));
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getOpenUDID">
		functionMap.put("getOpenUDID", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Returns null until OpenUDID_manager reports that it is initialized;
                    // initNativeCode is the function that calls its sync.
                    if (OpenUDID_manager.isInitialized()) {
                        return FREObject.newObject(OpenUDID_manager.getOpenUDID());
                    }
                } catch (Exception e) {}
                return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="getIPAddress">
		functionMap.put("getIPAddress", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject("");
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getMacAddress">
		functionMap.put("getMacAddress", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Without ACCESS_WIFI_STATE the caller gets "" rather than null, so missing
                    // permission can be told apart from an exception.
                    if (context.getActivity().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String result = ((WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE))
                                .getConnectionInfo().getMacAddress();
                        // getMacAddress can give null, and it is mapped to "" to match the
                        // no-permission case.
                        if (result == null) {
                            result = "";
                        }
                        return FREObject.newObject(result);
                    } else {
                        return FREObject.newObject("");
                    }
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>		
		//<editor-fold desc="getCarrierName">
		functionMap.put("getCarrierName", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    if (context.getActivity().checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        return FREObject.newObject(tm.getNetworkOperatorName());
                    } else {
                        return FREObject.newObject("");
                    }
                } catch(Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getNetworkOperator">
		functionMap.put("getNetworkOperator", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    if (context.getActivity().checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            // The operator string is the numeric MCC followed by the MNC, so
                            // "310260" becomes 310260; an empty or non-numeric value falls through
                            // to 0.
                            return FREObject.newObject(Integer.parseInt(tm.getNetworkOperator()));
                        } catch (Exception e) {}
                        //if exception appear from try/catch block -> return 0
                        return FREObject.newObject(0);
                    } else {
                        return FREObject.newObject(0);
                    }
                } catch(Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getIsRoot">
		functionMap.put("getIsRoot", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(new Root().isDeviceRooted());
                } catch(Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getLocale">
		functionMap.put("getLocale", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    Locale currentLocale = context.getActivity().getResources().getConfiguration().locale;
                    if (currentLocale == null) {
                        return FREObject.newObject("");
                    } else {
                        return FREObject.newObject(currentLocale.toString());
                    }
                } catch(Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getIMEI">
		functionMap.put("getIMEI", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    if (context.getActivity().checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        return FREObject.newObject(tm.getDeviceId());
                    } else {
                        return FREObject.newObject("");
                    }
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="getUserAgent">
		functionMap.put("getUserAgent", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(System.getProperty("http.agent"));
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="writeToLog">
		functionMap.put("log", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					android.util.Log.d("ElteNixAir", args[0].getAsString());
				} catch (Exception e) {					
					e.printStackTrace();
				}
				return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="sendExternal">
		functionMap.put("sendExternal", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					DTDApplication.sendSession(args[0].getAsString(), args[1].getAsString());
				} catch (Exception e) {					
					e.printStackTrace();
				}
				return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="restoreCurrentLevel">
		functionMap.put("restoreCurrentLevel", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    int level = getCurrentLevel(context.getActivity());
                    // The AIR side gets null for both 0 and -1, because only positive levels count
                    // as restored.
                    if (level > 0) {
                        return FREObject.newObject(level);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
		//<editor-fold desc="initPush">
		functionMap.put("initPush", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
				// Stored first so it is set even when the push manager throws, and that failure is
				// swallowed.
				_currentContext = context;
                    ElteNixPushManager.init(context.getActivity().getIntent());
                } catch (Exception e) {}
                return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="setSmallIcon">
		functionMap.put("setSmallIcon", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
				_currentContext = context;
                    ElteNixPushManager.setCustomSmallIcon(args[0].getAsString());
                } catch (Exception e) {}
                return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="setLargeIcon">
		functionMap.put("setLargeIcon", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
				_currentContext = context;
                    ElteNixPushManager.setCustomLargeIcon(args[0].getAsString());
                } catch (Exception e) {}
                return null;
			}
		});
		//</editor-fold>
		//<editor-fold desc="getDeviceId">
		functionMap.put("getDeviceId", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
                try {
                    return FREObject.newObject(ElteNixPushManager.getDeviceId());
                } catch (Exception e) {
                    return null;
                }
			}
		});
		//</editor-fold>
        //<editor-fold desc="getPushDataToSend">
        functionMap.put("getPushDataToSend", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Passes the activity so MetricsSender can reach app state; the result is
                    // wrapped as a string or other FREObject, or null on failure.
                    return FREObject.newObject(MetricsSender.getPushDataToSend(context.getActivity()));
                } catch (Exception e) {
                    return null;
                }
            }
        });
        //</editor-fold>
		//<editor-fold desc="getInstallReferrer">
		functionMap.put("getInstallReferrer", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					return FREObject.newObject(InstallReceiver.getReferral(context.getActivity()));
				} catch (Exception e) {
					return null;
				}

			}
		});
		//</editor-fold>
		return functionMap;
	}

}
