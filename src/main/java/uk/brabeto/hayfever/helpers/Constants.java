/*
 * Shared constant values that classes pick up by implementing this interface, so names such as
 * PIC_UPDATE_TIME are used unqualified. It groups build flags, remote data and image sources,
 * database, table and preference names, pollen type labels, XML element names, timing limits,
 * request codes and identifiers for remote services.
 */
package uk.brabeto.hayfever.helpers;

public interface Constants {
	
	public static final boolean DEBUG=true;
	public static final boolean DUTCH_VERSION=true;
	
	public static final String NL_DATA_URL="http://pollen-data.example/biohorma_pollenforecast_uk.xml";
	public static final String BE_DATA_URL="http://pollen-data.example/villadm_hooikoortsverwachting_be.xml";
	
  	public static final String DB_NAME="db";
	public static final String DB_PLACES="places";
	public static final String DB_BULLETININFOS="bulletininfos";
	public static final String DB_TREES="trees";
	public static final String DB_PLACESDATA="placesdata";
	public static final String MY_PREFS="pref";
	
	public static final String TREETYPE_TREES="Trees";
	public static final String TREETYPE_GRASSES="Weeds";
	public static final String TREETYPE_HERBS="Grass";
	public static final String TREETYPE_OVERALL="";
	
	  public static final String[] MONTHS_SHORT={"January","February","March","April","May","June","July","August","September","October","November","December"};
	  /**
	   * 1000*60*30 is 1,800,000 ms, thirty minutes.
	   */
	  public static final int DATA_UPDATE_TIME=1000*60*30;
	  /**
	   * 1000*60*60 is 3,600,000 ms, one hour; BitmapDownloader reuses a cached image younger than
	   * this.
	   */
	  public static final int PIC_UPDATE_TIME=1000*60*60;
	 
	  public static final String NL_GET_TODAY_PIC="http://pollen-data.example/uk_pollen_day0.gif";
	  public static final String BE_GET_TODAY_PIC="http://pollen-data.example/be_pollen_dag0.jpg";
	  /**
	   * Connect timeout in milliseconds passed to HttpURLConnection.setConnectTimeout by
	   * BitmapDownloader; 5000 gives up on connecting after five seconds.
	   */
	  public static final int IMAGE_DOWNLOAD_TIMEOUT=5000;
	  
	  /**
	   * Names expected in the XML feed; XML names are case-sensitive, so each must match the
	   * feed's spelling exactly.
	   */
	  public static final String XML_NAME="name";
	  public static final String XML_VALUE="value";
	  public static final String XML_CONTINENT="continentname";
	  public static final String XML_COUNTRY="countryname";
	  public static final String XML_PLACE="location";
	  public static final String XML_PLACENAME="locationname";
	  public static final String XML_DATE="datetime";
	  public static final String XML_TREES="crops";
	  public static final String XML_TREE="crop";
	  public static final String XML_BULLETININFO="bulletininfo";
	  public static final String XML_REPORT="report";
	  public static final String XML_IMAGE="image";
	  public static final String XML_INTENSITY="intensity";
	  public static final String XML_WEEKDAY="weekday"; 
	  public static final String XML_PUBDATE="publicationdate";
	  public static final String XML_SOURCE="source";
	  public static final String XML_KEY="key";
	  
	  /**
	   * Three distinct integer codes, 1, 2 and 3, one per named action.
	   */
	  public static final  int PLACE_SELECTED=2;
	  public static final int GO_TO_MAP_LOCATION=1;
	  public static final int JUMP_TO_PROSPECT=3;
	  public static final String NL_GET_NEARBY="http://locations-api.example/hayfever/api.locations/findNearest/"; 
	  public static final String NL_SUBSCRIBE_URL="http://subscribe.example/emailservice/aanmelden_mobiel.php";
	  public static final String BE_SUBSCRIBE_URL="http://subscribe-be.example/emailservice/aanmelden_mobiel.php";
	  public static final String FLURRY_NL="YOUR_FLURRY_NL_KEY";
	  public static final String FLURRY_BE="YOUR_FLURRY_BE_KEY";

	  
	  /**
	   * 20000 ms, twenty seconds, going by the unit in the name.
	   */
	  public static final int CONNECTION_TIMEOUT_MILLIS=20000;
	  public static final String SHOP_DATA="http://locations-api.example/hayfever/api.stores/get/";
	  public static final String shop_url="http://shop.example/";
	  public static final String GOOGLE_PROJECT_ID="YOUR_GOOGLE_PROJECT_ID";
	  public static final String xauth_app_name="Hayfever";
	  public static final String xauth_consumer="hayfever-android";
	  public static final String xauth_password="YOUR_XAUTH_PASSWORD";
	  public static final String xauth_register_url="https://push.example/api/v1/token/register";
	  
	  public static final double SEARCH_RANGE=0.05;
	  /**
	   * HKData.cursorToSellPoints counts added rows and stops once the count exceeds this value,
	   * so with 200 it adds at most 201 sell points.
	   */
	  public static final int MAX_SP_RESULTS=200;


}
