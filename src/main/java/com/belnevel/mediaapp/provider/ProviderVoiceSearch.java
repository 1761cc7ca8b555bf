/*
 * Serves Android TV voice-search suggestions. The spoken title comes from the query URI. For each
 * query it reads request headers from a cookies file, loads the VOD source list, asks the backend
 * for channels and for titles from each source, and returns the matches as one merged suggestion
 * cursor. Channel matching and both sorts run locally on the JSON replies, ranking items by their
 * longest common substring with the query. Work runs on a per-query thread pool whose tasks read
 * the shared cookie and source fields, so those fields are filled at the start of each query,
 * before any task is submitted.
 */
package com.belnevel.mediaapp.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnevel.symphony.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderVoiceSearch extends ContentProvider {

    /**
     * Every suggestion row, channel or VOD, reports this content type.
     */
    private static final String MIME_TYPE = "video/mp4";
    /**
     * Width of every row, matching the seven columns of VIDEO_META_DATA_CURSOR; the per-query
     * cursors are created with this many columns.
     */
    private static final int NUM_FIELDS = 7;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    // The setting mediaapp.voice_search_server points the provider at another backend.
    private static final String SERVER_PROD =
        System.getProperty("mediaapp.voice_search_server", ProviderVoiceSearchData.SERVER_PROD);
    private static final String URL_SCHEME = ProviderVoiceSearchData.URL_SCHEME;
    /**
     * Relative to the app files directory; the file holds a flat JSON object whose keys and values
     * become request headers.
     */
    private static final String PATH_TO_COOKIES = "/InTV/MediaApp/Cookies.json";
    /**
     * Sent as the limit parameter of each per-source title search, so the number of VOD rows
     * requested grows with the number of sources.
     */
    private static final String VOD_LIMIT = "5";
    private static final String ANALYTICS_FILE_NAME = "voiceSearchAnalytics.json";
    /**
     * Appended as width and height query parameters to channel thumbnail URLs only; VOD poster
     * paths are used unchanged.
     */
    private static final String THUMBNAIL_WIDTH = "400";
    private static final String THUMBNAIL_HEIGHT = "225";
    /**
     * The channel id is appended directly, giving a deep link that opens the player on that
     * channel.
     */
    private static final String DEEPLINK_PLAY_CHANNEL =
        URL_SCHEME + "://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=";
    /**
     * Completed with the source id and an encoded content_id, this opens the content card for a
     * VOD title.
     */
    private static final String DEEPLINK_SHOW_CONTENT_CARD =
        URL_SCHEME + "://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=";

    /**
     * One suggestion row; productionYear and duration stay 0 for channels and for titles that lack
     * them.
     */
    class VideoMetaData {
        public String title;
        public String subtitle;
        public String mimeType;
        public String imagePath;
        public String deepLinkUrl;
        public int    productionYear;
        public int    duration;
    }

    /**
     * Static cursor that defines the suggestion column names; an empty cursor with its columns is
     * placed first in every merged result, while the channel and VOD cursors built per query
     * supply rows in this same column order.
     */
    private static MatrixCursor VIDEO_META_DATA_CURSOR = new MatrixCursor(
        new String[]{
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION
        }
    );
    
    /**
     * Request headers parsed from the cookies file, or null when the file is missing or
     * unreadable. Volatile because worker threads read it in addCookies after the query thread
     * sets it.
     */
    private volatile JSONObject m_cookiesJson;
    /**
     * Maps a VOD source id to its display title. setSources fills it, and VOD tasks read it
     * concurrently for ids and subtitles. Entries are only ever added, so ids loaded in earlier
     * queries stay in the key set.
     */
    Map<String, String> m_sources = new ConcurrentHashMap<String, String>();

    class ChannelsCursorMaker implements Callable<MatrixCursor> {
        private String m_channelTitle;
        
        ChannelsCursorMaker(String channelTitle) {
            m_channelTitle = channelTitle;
        }
        
        /**
         * Fetches the full channel list and filters it locally. Any network or parse failure
         * yields null instead of an exception, so the query can still return VOD rows.
         */
        public MatrixCursor call() {
            MatrixCursor cursor = null;
    
            try {
                String channelsJsonStr = getChannelsJsonStr();
                cursor = makeCursorWithMatchingChannels(m_channelTitle, channelsJsonStr);
            } catch (Exception e) {}
            
            return cursor;
        }
    }
    
    class VodTitlesListGenerator implements Callable<List<VideoMetaData>> {
        private String m_sourceId;
        private String m_vodTitle;
        
        VodTitlesListGenerator(String sourceId, String vodTitle) {
            m_sourceId = sourceId;
            m_vodTitle = vodTitle;
        }
        
        /**
         * Runs one source's title search; on failure it returns null, which getVodTitlesMetaData
         * skips so the other sources still contribute.
         */
        public List<VideoMetaData> call() {
            List<VideoMetaData> vodTitlesList = null;
            
            try {
                String jsonStrVodByTitle = getJsonStrVodByTitle(m_sourceId, m_vodTitle);
                vodTitlesList = makeVodTitlesList(m_sourceId, jsonStrVodByTitle);
            } catch (Exception e) {}
            
            return vodTitlesList;
        }
    }
    
    /**
     * Nothing is prepared here; cookies and sources are loaded on every query.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Blocks on the single channel task before returning, so the channel fetch finishes before any
     * VOD request starts. Interruption or task failure gives null.
     */
    private MatrixCursor getChannelsCursor(ExecutorService execService, String mediaTitle) {
        MatrixCursor cursor = null;
        
        try {
            cursor = execService.submit(new ChannelsCursorMaker(mediaTitle)).get();
        } catch (Exception e) {}
        
        return cursor;
    }

    /**
     * Gathers VOD titles from all sources, sorts them together by closeness to the spoken title,
     * and copies them into rows; a failure anywhere leaves the cursor null.
     */
    private MatrixCursor getVodTitlesCursor(ExecutorService execService, String mediaTitle) {
        MatrixCursor cursor = null;
        
        try {
            List<VideoMetaData> vodTitlesList = getVodTitlesMetaData(execService, mediaTitle);
            
            Collections.sort(vodTitlesList, getVideoDataComparator(mediaTitle));
            
            cursor = new MatrixCursor(new String[NUM_FIELDS]);
            for (VideoMetaData vodMetaData: vodTitlesList)
                cursor.addRow(new Object[] { 
                    vodMetaData.title,
                    vodMetaData.subtitle,
                    vodMetaData.mimeType, 
                    vodMetaData.imagePath,
                    vodMetaData.deepLinkUrl,
                    vodMetaData.productionYear,
                    vodMetaData.duration
                });
        } catch (Exception e) {}
                
        return cursor;
    }
    
    private List<VideoMetaData> getVodTitlesMetaData(ExecutorService execService, String mediaTitle) 
            throws Exception {
        List<VideoMetaData> vBigList = new ArrayList<VideoMetaData>();
        List<Callable<List<VideoMetaData>>> listCallable = 
                    new ArrayList<Callable<List<VideoMetaData>>>();

        // One task per known source; with no sources the list is empty and invokeAll returns at
        // once.
        for (String sourceId : m_sources.keySet())
            listCallable.add(new VodTitlesListGenerator(sourceId, mediaTitle));

        // invokeAll waits for every task, so get only retrieves finished results; lists are
        // appended in submission order and sorted later by the caller.
        for (Future<List<VideoMetaData>> vListFut : execService.invokeAll(listCallable)) { 
            List<VideoMetaData> vList = vListFut.get();
            if (vList != null)
                vBigList.addAll(vList);
        }

        return vBigList;
    }
    
    /**
     * The spoken text is the last path segment of the URI; projection, selection and sort
     * arguments are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor channelsCursor = null;
        MatrixCursor vodTitlesCursor = null;
        Cursor cursor = null;

        // Must run before any task is submitted, because addCookies reads m_cookiesJson and the
        // VOD tasks iterate m_sources.
        parseCookies();
        setSources();
        
        try {
            String mediaTitle = uri.getLastPathSegment();
            
            // An empty, missing or "dummy" title returns no cursor and starts no searches, though
            // the cookie and source loads above have already run.
            if (mediaTitle == null || mediaTitle.isEmpty() || mediaTitle.compareTo("dummy") == 0)
                return null;

            saveTitleForFirebaseAnalytics(mediaTitle);
        
            // A fresh pool per query, sized to the processor count; the VOD searches for several
            // sources run in parallel on it.
            ExecutorService execService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            channelsCursor  = getChannelsCursor(execService, mediaTitle);
            vodTitlesCursor = getVodTitlesCursor(execService, mediaTitle);
            
            // Called after both lookups have returned, so no task is still pending.
            execService.shutdown();
            
            // The empty cursor built from the static column names comes first, followed by the
            // channel rows and then the VOD rows.
            cursor = new MergeCursor(new Cursor[] { new MatrixCursor(VIDEO_META_DATA_CURSOR.getColumnNames()), channelsCursor, 
                                                    vodTitlesCursor });
        } catch (Exception e) {}
        
        return cursor;
    } 
    
    private MatrixCursor makeCursorWithMatchingChannels(String mediaTitle, String channelsJsonStr)
            throws Exception {
        // Expects a top-level object with a channels array; a missing key throws to the caller,
        // which turns it into a null cursor.
        JSONObject jo = new JSONObject(channelsJsonStr);
        JSONArray channels = jo.getJSONArray("channels");
        List<VideoMetaData> vList = getChannelsMetaData(channels, mediaTitle);

        Collections.sort(vList, getVideoDataComparator(mediaTitle));

        MatrixCursor cursor = new MatrixCursor(new String[NUM_FIELDS]);
        // Channels have no year or duration, so those two columns are null.
        for (VideoMetaData videoMetaData: vList)
            cursor.addRow(new Object[] {
                videoMetaData.title,
                videoMetaData.subtitle,
                videoMetaData.mimeType,
                videoMetaData.imagePath,
                videoMetaData.deepLinkUrl,
                null,
                null
            });
        
        return cursor;
    }

    /**
     * Keeps the text after the first underscore, so "12_Sport" becomes "Sport"; a title without an
     * underscore is returned whole.
     */
    private String getChannelTitle(JSONObject metaInfo) throws Exception {
        String channelTitle = metaInfo.getString("title"); // real channel title is right of _
        int pos = channelTitle.indexOf('_');

        if (pos != -1)
            channelTitle = channelTitle.substring(pos + 1);

        return channelTitle;
    }

    /**
     * The query and its MetaPhoneRussian encoding are computed once. A channel is kept if its
     * lowercased title contains the query, if the two encodings are equal while both are
     * non-empty, or if any of its genre names occurs in the query. For example, the query "спорт"
     * keeps a channel with the genre "Спорт" whatever its title.
     */
    private List<VideoMetaData> getChannelsMetaData(JSONArray channels, String mediaTitle)
            throws Exception {
            
        MetaPhoneRussian metaPhone = new MetaPhoneRussian();
        String encMediaTitle = metaPhone.encode(mediaTitle);
        String lcEncMediaTitle = encMediaTitle.toLowerCase();
        String lcMediaTitle = mediaTitle.toLowerCase();
        ArrayList<VideoMetaData> vList = new ArrayList<VideoMetaData>();
        
        for (int i = 0; i < channels.length(); ++i) {
            try {
                // Per-channel try: a channel missing info, metaInfo or title is skipped and the
                // loop goes on.
                JSONObject channel = channels.getJSONObject(i);
                JSONObject info = channel.getJSONObject("info");
                JSONObject metaInfo = info.getJSONObject("metaInfo");
                String channelTitle = getChannelTitle(metaInfo);
                boolean genreFound = false;
                boolean shouldAdd = false;
                JSONArray genres = metaInfo.optJSONArray("genres");

                if (genres != null)
                    for (int g = 0; g < genres.length(); ++g)
                        if (lcMediaTitle.contains(genres.getString(g).toLowerCase())) {
                            genreFound = true;
                            break;
                        }

                String encChannelTitle = metaPhone.encode(channelTitle);
                // When either encoding is empty, only the substring test decides.
                boolean encoded = !encChannelTitle.isEmpty() && !encMediaTitle.isEmpty();
                boolean matched = encChannelTitle.toLowerCase().equals(lcEncMediaTitle);
                boolean commonSubStr = channelTitle.toLowerCase().contains(lcMediaTitle);

                if (encoded)
                    shouldAdd = commonSubStr || matched;
                else
                    shouldAdd = commonSubStr;

                if (shouldAdd || genreFound)
                    addChannelsMetaData(channelTitle, channel, vList);
            } catch (Exception e) {}
        }
            
        return vList;
    }

    private void addChannelsMetaData(String channelTitle, JSONObject channel,
                                     List<VideoMetaData> vList) throws Exception {
        // Uses only the first thumbnail; a channel without thumbnails or an id throws here and is
        // dropped by the caller's per-channel catch.
        JSONObject info = channel.getJSONObject("info");
        JSONObject mediaInfo = info.getJSONObject("mediaInfo");
        JSONArray thumbnails = mediaInfo.getJSONArray("thumbnails");
        JSONObject thumbnail = thumbnails.getJSONObject(0);
        String imagePath = thumbnail.getString("url");
        String id = channel.getString("id");
        VideoMetaData videoMetaData = new VideoMetaData();
        
        videoMetaData.title = channelTitle;
        videoMetaData.subtitle = "TV";
        videoMetaData.mimeType = MIME_TYPE;
        // For the url ".../logo.png" this gives ".../logo.png?width=400&height=225".
        videoMetaData.imagePath = imagePath + "?width=" + THUMBNAIL_WIDTH + "&height=" + THUMBNAIL_HEIGHT;
        videoMetaData.deepLinkUrl = DEEPLINK_PLAY_CHANNEL + id;
        vList.add(videoMetaData);
    }

    /**
     * Orders items by their longest common substring with the query, longer first. When both items
     * share the same substring, the earlier match position comes first, then the shorter title.
     * Example with the query "sport": "Eurosport" and "Sports" both match "sport" at positions 4
     * and 0, so "Sports" sorts first.
     */
    private Comparator<VideoMetaData> getVideoDataComparator(final String mediaTitle) {
        return new Comparator<VideoMetaData>() {
            public int compare(VideoMetaData vm1, VideoMetaData vm2) {
                String s1 = getLongestCommonSubstring(vm1.title, mediaTitle);
                String s2 = getLongestCommonSubstring(vm2.title, mediaTitle);
                Integer i1 = null;
                Integer i2 = null;

                // The substring is lowercase, so it is looked up in the lowercased title.
                if (s1.equals(s2)) { // same match: earlier position first, then shorter title
                    i1 = vm1.title.toLowerCase().indexOf(s1);
                    i2 = vm2.title.toLowerCase().indexOf(s2);

                    if (i1.equals(i2)) {
                        i1 = vm1.title.length();
                        i2 = vm2.title.length();
                    }
                } else {
                    // The operands are swapped, so a longer substring gives a negative result and
                    // sorts first.
                    i1 = s2.length();
                    i2 = s1.length();
                }

                return i1 - i2;
            }
        };
    }

    /**
     * Parses the titles from one source's search reply; each becomes a row whose subtitle is the
     * source's title from m_sources and whose deep link carries the source id.
     */
    private List<VideoMetaData> makeVodTitlesList(String mediaSource, String jsonStrVodByTitle)
            throws Exception {
        List<VideoMetaData> vList = new ArrayList<VideoMetaData>();
        JSONObject jsonVodByTitlesObject = new JSONObject(jsonStrVodByTitle);
        JSONArray mediaObjects = jsonVodByTitlesObject.getJSONArray("titles");

        for (int i = 0; i < mediaObjects.length(); ++i) {
            // An entry lacking title, posters, a first poster path or id is skipped; years and
            // duration are optional.
            try {
                JSONObject mediaObject = mediaObjects.getJSONObject(i);
                String title = mediaObject.getString("title");
                JSONArray posters = mediaObject.getJSONArray("posters");
                JSONObject firstPoster = posters.getJSONObject(0);
                String imagePath = firstPoster.getString("path");
                String id = mediaObject.getString("id");
                JSONArray years = mediaObject.optJSONArray("years");
                int productionYear = 0;
                
                if (years != null) 
                    productionYear = years.optInt(0);
                    
                int duration = mediaObject.optInt("duration");

                VideoMetaData videoMetaData = new VideoMetaData();
                videoMetaData.title = title;
                videoMetaData.subtitle = m_sources.get(mediaSource);
                // archive titles never get the series suffix
                if (!mediaSource.equals("archive") && mediaObject.optBoolean("hasSeries")) // is a series
                    videoMetaData.subtitle += ". Сериал";    
                videoMetaData.mimeType = MIME_TYPE;
                videoMetaData.imagePath = imagePath;
                // The id is URL-encoded as UTF-8, so characters such as spaces or & cannot break
                // the query string; the source id is appended unencoded.
                videoMetaData.deepLinkUrl = DEEPLINK_SHOW_CONTENT_CARD + mediaSource
                                            + "&content_id=" + URLEncoder.encode(id, "UTF-8"); 
                
                if (productionYear != 0)
                    videoMetaData.productionYear = productionYear;
                // Scaled by 1000, so 90 becomes 90000, matching the millisecond unit of the
                // suggestion duration column.
                if (duration != 0)
                    videoMetaData.duration = duration * 1000;

                vList.add(videoMetaData);
            } catch (Exception e) {}
        }

        return vList;
    }

    /**
     * Adds every source id and title from the /vod/v2 reply to m_sources. On failure the map keeps
     * whatever it already held, possibly nothing, and no VOD search runs for sources absent from
     * it.
     */
    private void setSources() {
        try {
            String request = SERVER_PROD + "/vod/v2";
            URL url = new URL(request);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            
            addCookies(urlConnection);
            // Three-second connect and read limits bound how long a voice query waits on each
            // request; the channel and title requests set the same limits.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);

            String jsonStr = 
                getStringFromStream(new InputStreamReader(urlConnection.getInputStream()));
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray sources = jsonObject.getJSONArray("sources");

            for (int i = 0; i < sources.length(); ++i) {
                JSONObject source = sources.getJSONObject(i);
                String sourceId = source.getString("id");
                String sourceTitle = source.getString("title");
                m_sources.put(sourceId, sourceTitle);
            }
        } catch (Exception e) {}
    }

    /**
     * Returns the raw reply of the channels endpoint, sent with the cookie headers; failures
     * propagate to ChannelsCursorMaker.
     */
    private String getChannelsJsonStr() throws Exception {
        String request = SERVER_PROD + "/channels";
        URL url = new URL(request);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

        addCookies(urlConnection);
        urlConnection.setConnectTimeout(3000);
        urlConnection.setReadTimeout(3000);

        return getStringFromStream(new InputStreamReader(urlConnection.getInputStream()));
    }

    private String getJsonStrVodByTitle(String source, String mediaTitle) throws Exception {
        // The query is lowercased and URL-encoded; for source "movies" and query "Avatar" this
        // builds SERVER_PROD + "/vod/v2/movies/search-titles?limit=5&query=avatar".
        String request = SERVER_PROD + "/vod/v2/" + source + "/search-titles?" +
                         "limit=" + VOD_LIMIT + "&query=" +
                         URLEncoder.encode(mediaTitle.toLowerCase(), "UTF-8");
        URL url = new URL(request);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

        addCookies(urlConnection);
        urlConnection.setConnectTimeout(3000);
        urlConnection.setReadTimeout(3000);

        return getStringFromStream(new InputStreamReader(urlConnection.getInputStream()));
    }
    
    /**
     * Rereads the cookies file on each query, so edits are picked up; any failure sets the field
     * to null, and requests then carry none of those headers.
     */
    private void parseCookies() {
        try {        
            String sPathToCookies = Utils.getFilesDir(getContext()) + PATH_TO_COOKIES;
            String cookies = getStringFromStream(new FileReader(sPathToCookies));
            m_cookiesJson = new JSONObject(cookies);
        } catch (Exception e) {
            m_cookiesJson = null;
        }
    }

    private void addCookies(HttpURLConnection urlConnection) {
        try {
            // When m_cookiesJson is null this call throws, and the catch lets the request go out
            // with no extra headers.
            Iterator<String> iter = m_cookiesJson.keys();
            
            while (iter.hasNext()) {
                String key = iter.next();
                String value = m_cookiesJson.getString(key);
                urlConnection.setRequestProperty(key, value);
            }
        } catch (Exception e) {}        
    }

    /**
     * Appends the query to a titles array in a JSON file under the files directory. A missing or
     * empty file, or one without a titles array, is replaced by a new object holding only this
     * title. Errors are swallowed, so the search goes on regardless.
     */
    private void saveTitleForFirebaseAnalytics(String mediaTitle) {
        JSONObject analyticsJsonObject = null;
        
        try {
            String filePath = Utils.getFilesDir(getContext()) + '/' + ANALYTICS_FILE_NAME;
            File   file = new File(filePath);

            if (!file.exists() || file.length() == 0) {
                writeTitleForFirebaseAnalytics(file, mediaTitle);
                return;
            }

            analyticsJsonObject = MAPPER.readValue(file, JSONObject.class);
            JSONArray jsonTitlesArray = analyticsJsonObject.optJSONArray("titles");
            
            if (jsonTitlesArray == null)
                writeTitleForFirebaseAnalytics(file, mediaTitle);
            else {
                jsonTitlesArray.put(mediaTitle);
                MAPPER.writeValue(file, analyticsJsonObject.toString());
            }
        } catch (Exception e) {}
    }
    
    /**
     * Overwrites the file with an object whose titles array holds only this title.
     */
    private void writeTitleForFirebaseAnalytics(File file, String mediaTitle) {
        try {
            JSONObject jsonTitleObject = new JSONObject();
            JSONArray  jsonTitlesArray = new JSONArray();
            
            jsonTitlesArray.put(mediaTitle);
            jsonTitleObject.put("titles", jsonTitlesArray);
            
            MAPPER.writeValue(file, jsonTitleObject.toString());
        } catch (Exception e) {}
    }
    
    /**
     * table[i][j] holds the length of the common run ending at lower1[i] and lower2[j]. When a new
     * maximum k appears, sb is extended if the run starts at the same index m, and rebuilt from
     * the new start otherwise. Tracing "tnt" and "nt": the first 't' match gives "t", then the run
     * ending at the last 't' reaches length 2 from start 1, so "nt" is returned. Matching ignores
     * case, the result is lowercase, and empty or null input gives "".
     */
    private static String getLongestCommonSubstring(String s1, String s2) {
        int i  = 0;
        int j  = 0;
        int k  = 0;
        int m  = 0;
        StringBuilder sb = new StringBuilder();

        if (s1 == null || s1.isEmpty() || s2 == null || s2.isEmpty())
            return "";

        String lower1 = s1.toLowerCase();
        String lower2 = s2.toLowerCase();
        int[][] table = new int[lower1.length()][lower2.length()];

        for (i = 0; i < lower1.length(); ++i) {
            for (j = 0; j < lower2.length(); ++j) {
                if (lower1.charAt(i) == lower2.charAt(j)) {
                    if (i == 0 || j == 0)
                        table[i][j] = 1;
                    else
                        table[i][j] = table[i - 1][j - 1] + 1;

                    if (table[i][j] > k) {
                        k = table[i][j];
                        int start = i - table[i][j] + 1;
                        
                        if (m == start)
                            sb.append(lower1.charAt(i));                        
                        else {
                            m = start;
                            sb = new StringBuilder();
                            sb.append(lower1.substring(m, i + 1));
                        }
                    }
                }
            }
        }

        return sb.toString();
    }
    
    /**
     * Reads to the end of the stream and closes the reader; line breaks are dropped, so lines are
     * joined directly.
     */
    private static String getStringFromStream(InputStreamReader reader) throws Exception {
        String line = "";
        StringBuffer stringBuffer = new StringBuffer();
        
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            while ((line = bufferedReader.readLine()) != null) 
                stringBuffer.append(line);
        }

        return stringBuffer.toString();
    }

    /**
     * Only query returns data: delete and update report zero rows, while insert and getType return
     * null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
