package uk.brabeto.hayfever.factories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import uk.brabeto.hayfever.database.PlacesDataDatabase;
import uk.brabeto.hayfever.database.PlacesDatabase;
import uk.brabeto.hayfever.exceptions.DownloadException;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.models.Place;
import uk.brabeto.hayfever.models.PlacesData;
import uk.brabeto.hayfever.xmlHandlers.PlacesHandler;

/**
 * Only static methods; the private constructor prevents instances.
 */
public class PlacesFactory implements Constants {

    private static final String xmlPlacesURL = "http://forecast.example/pollenforecast_uk.xml";

    // Top level privates
    private PlacesFactory() {

    }

    /**
     * Return prospects data for all places in the UK. If the complete set of places data is out of date, it will be gathered from
     * the web. Otherwise, offline data will be used.
     *
     * @param context, The Context the main activity.
     * @return the Places Data
     */
    public static PlacesData getPlacesData(Context context) {

        // Null means no download was due or it failed, so the stored data is returned instead.
        PlacesData placesData = downloadPlacesDataIfNeeded(context);

        if (placesData == null) {
            placesData = PlacesDataDatabase.getPlacesData(context);
        }

        return placesData;
    }

    /**
     * @param context
     * @return the home footer text stored in the database
     */
    public static String getHomeFooterText(Context context) {

        return PlacesDataDatabase.getHomeFooterText(context);
    }

    /**
     * If the current data in the database is old. This method will update the database by downloading new data.
     *
     * @param context, a valid context
     * @return a valid places data object, or null. Use getPlacesData to get the object that resides in memory after calling this
     *         method.
     */
    public static PlacesData downloadPlacesDataIfNeeded(Context context) {
        PlacesData places = null;
        HKData hkData = HKData.getInstance();

        // Set for the whole check and cleared below on every path, since all exceptions inside are
        // caught.
        hkData.dbIsLoading = true;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = simpleDateFormat.format(calendar.getTime());
        SQLiteDatabase db = PlacesDataDatabase.getReadableDatabase(context);

        // Only refresh cache if the last one is older than half an hour and not from today
        synchronized (db) {
            try {
                // Both tests must pass, so data whose first result date is today is never refreshed,
                // however old its timestamp.
                if (PlacesDataDatabase.getTimeStamp(db) < (calendar.getTimeInMillis() - DATA_UPDATE_TIME)
                        && !PlacesDataDatabase.getFirstResultDate(db).contentEquals(currentDate)) {

                    places = getPlacesDataFromXml();
                    PlacesDataDatabase.insertPlacesData(places, context);
                }

            } catch (Exception e) {
                Log.e("PF", "Download exception: " + e.toString());
            }
        }

        // Closes the handle after the synchronized block, so other callers locked on the same
        // object can run first.
        if (db.isOpen())
            db.close();

        hkData.dbIsLoading = false;
        // Cleared on every call, whether or not a download took place.
        hkData.startedWithFirstRun = false;

        return places;
    }

    /**
     * Gathers places data from the web.
     *
     * @return The Places Data
     */
    public static PlacesData getPlacesDataFromXml() throws DownloadException {

        try {

            InputStream in = getDataStream(xmlPlacesURL);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            PlacesHandler pHandler = new PlacesHandler();

            InputSource source = new InputSource(in);
            // The byte stream is decoded as ISO-8859-1.
            source.setEncoding("ISO-8859-1");
            sp.parse(source, pHandler);

            return pHandler.getPlaces();

        } catch (IllegalStateException e) {
            Log.e("PF", "IS Exception: " + e.toString());
            throw new DownloadException(DownloadException.XML_MISFORMAT);
        } catch (IOException e) {
            Log.e("PF", "D Exception: " + e.toString());
            throw new DownloadException(DownloadException.NETWORK_ERROR);
        } catch (ParserConfigurationException e) {
            Log.e("PF", "PC Exception: " + e.toString());
            throw new DownloadException(DownloadException.XML_MISFORMAT);
        } catch (SAXException e) {
            Log.e("PF", "SAX Exception: " + e.toString() + e.getMessage());
            throw new DownloadException(DownloadException.XML_MISFORMAT);
        } catch (Exception e) {
            Log.e("PF", "An exception had been raised: " + e.getMessage());
            throw new DownloadException(DownloadException.NETWORK_ERROR);
        }
    }

    /**
     * Returns a list of all places that are stored in the database.
     *
     * @param context The context, a main activity
     * @return All place names
     */
    public static List<String> getPlaceNames(Context context) {
        List<String> places = null;
        PlacesData placesData = downloadPlacesDataIfNeeded(context);

        // Also triggers the refresh check; stored names are used unless fresh data was downloaded.
        if (placesData == null || placesData.places == null) {
            places = PlacesDatabase.getPlaceNames(context);
        } else {
            places = new ArrayList<String>();
            for (Place p : placesData.places) {
                places.add(p.name);
            }
        }

        return places;
    }

    private static InputStream getDataStream(String xmlUrl) throws IllegalStateException, IOException {
        HttpEntity responseEntity;

        HttpParams httpParams = new BasicHttpParams();
        // 20 s connect and read timeouts. A timeout surfaces as IOException and so becomes
        // NETWORK_ERROR.
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT_MILLIS);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpGet httpGet = new HttpGet(xmlUrl);
        HttpResponse response = httpClient.execute(httpGet);
        responseEntity = response.getEntity();

        return responseEntity.getContent();
    }
}
