/*
 * Reads ICY stream metadata in the background. It opens the URL asking for interleaved metadata
 * and takes the station name from the icy-name header. It finds the metadata interval either in
 * the icy-metaint header or by scanning header text sent in the body. It then counts past that
 * many audio bytes, reads the length byte and the block after it, and parses StreamTitle from that
 * block. onPostExecute gives the title and station name to the listener on the UI thread unless
 * the task was cancelled or detached; errors leave the empty defaults.
 */
package com.mivorio.dev184849.app277480;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask
{
    private MetadataListener listener;
    private long timeoutMs;
    private long startTime;
    private boolean stopped = false;
    private String url;
    private long dataStart;

    public IcyMetadataTask( MetadataListener listener, long timeoutMs )
    {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    private StreamInfo fetchStreamInfo( String... params )
    {
        // Try to initiate StreamInfo for default values.
        final StreamInfo info = new StreamInfo();
        InputStream inputStream = null;
        try
        {
            // At least one parameter is required; an empty array throws
            // ArrayIndexOutOfBoundsException, which neither catch below handles.
            this.url = params[0];
            // Remember when the request started
            startTime = System.currentTimeMillis();
            // open the connection
            java.net.URL url = new URL( this.url );
            URLConnection conn = url.openConnection();
            // A server that stalls ends the request after timeoutMs instead of blocking the task.
            conn.setConnectTimeout( ( int ) timeoutMs );
            conn.setReadTimeout( ( int ) timeoutMs );
            // Asks the server to interleave metadata blocks into the audio and to report their
            // spacing in icy-metaint.
            conn.setRequestProperty( "Icy-MetaData", "1" );
            conn.setRequestProperty( "Connection", "close" );
            conn.setRequestProperty( "Accept", "*/*" );
            conn.connect();
            // get the headers
            Map<String, List<String>> headers = conn.getHeaderFields();
            // and the data
            inputStream = new BufferedInputStream( conn.getInputStream() );
            // Tries to read the station name out.
            if ( headers.containsKey( "icy-name" ) )
            {
                info.stationName = headers.get( "icy-name" ).get( 0 );
            }
            // Tries to read the metadata interval out.
            int metaDataOffset = -1;
            // Without the header, a content match against the combined patterns ends the task
            // early; otherwise the body is assumed to start with header text, which is scanned for
            // icy-metaint.
            if ( !headers.containsKey( "icy-metaint" ) )
            {
                // Sizes the combined list up front so the four addAll calls do not resize it.
                int patternCount = PlaylistPatterns.patterns.size() + StreamPatterns.patterns.size() + MediaPatterns.patterns.size() + AudioPatterns.patterns.size();
                List streamRegexes = new ArrayList( patternCount );
                streamRegexes.addAll( PlaylistPatterns.patterns );
                streamRegexes.addAll( StreamPatterns.patterns );
                streamRegexes.addAll( MediaPatterns.patterns );
                streamRegexes.addAll( AudioPatterns.patterns );
                if ( StreamTypeDetector.matches( conn, streamRegexes ) )
                {
                    // A known stream type without metadata, nothing to read
                    stopped = true;
                    return info;
                }

                // Seek to where the metaint is supposed to be.
                // Headers are terminated by \r\n\r\n
                HeaderBuffer headerBuffer = new HeaderBuffer( 4096 );
                // Read in the header bytes
                int i, val;
                i = 0;        
                // This local shadows the field, so the header-scan deadline counts from the start
                // of the scan, not from the request.
                long startTime = System.currentTimeMillis();
                while ( ( val = inputStream.read() ) != -1 )
                {
                    headerBuffer.append( ( char )val );
                    // Have we read the header terminator yet?
                    if ( headerBuffer.endsWith( "\r\n\r\n" ) )
                    {
                        break;
                    }

                    // Have we been cancelled?
                    if ( isCancelled() )
                    {
                        return info;
                    }

                    // After every 32768 bytes, check that reading the headers
                    // has not taken longer than the timeout.
                    if ( i++ > 32768 )
                    {
                        long elapsed = System.currentTimeMillis() - startTime;
                        if ( ( elapsed < 0 ) || ( elapsed >= timeoutMs ) )
                        {
                            stopped = true;
                            return info;
                        }
                        i = 0;
                    }
                }
                // Extract the metadata offset
                Pattern pattern = Pattern.compile( "\\r\\n(icy-metaint):\\s*(.*)\\r\\n" );
                Matcher matcher = pattern.matcher( headerBuffer.toString() );
                if ( matcher.find() )
                {
                    String metaint = matcher.group( 2 );
                    metaDataOffset = Integer.parseInt( metaint );
                }
            }
            else
            {
                String metaint = headers.get( "icy-metaint" ).get( 0 );
                metaDataOffset = Integer.parseInt( metaint );
            }

            // In case no data was sent
            if ( metaDataOffset == -1 )
            {
                stopped = true;
                return info;
            }
            // Read metadata
            dataStart = System.currentTimeMillis();
            int b;
            int count = 0;
            // One length byte can give at most 255 × 16 = 4080 bytes; until that byte is read,
            // this value keeps the break condition false.
            int metaDataLength = 4080; // 4080 is the max length
            boolean inData = false;
            StringBuilder metaData = new StringBuilder( metaDataLength );
            // Stream position should be either at the beginning or right after headers.
            while ( ( b = inputStream.read() ) != -1 )
            {
                count++;
                // Length of the metadata
                if ( count == metaDataOffset + 1 )
                {
                    metaDataLength = b * 16;
                }
                inData = count > metaDataOffset + 1 && count <= ( metaDataOffset + 1 + metaDataLength );
                // Collect the non-zero bytes of the metadata block
                if ( inData )
                {
                    // Zero bytes pad the block up to its 16-byte length and are dropped.
                    if ( b != 0 )
                    {
                        metaData.append( ( char )b );
                    }
                }
                // Checked after appending, so the last metadata byte is stored first. With a
                // length byte of 0, the loop stops right at byte 16001, and only the first block
                // is ever read.
                if ( count > ( metaDataOffset + metaDataLength ) || isCancelled() )
                {
                    break;
                }
            }

            // Set the data in the StreamInfo
            Map<String, String> meta = parseMetadata( metaData.toString() );
            if ( meta.containsKey( "StreamTitle" ) )
            {
                info.title = meta.get( "StreamTitle" );
                info.title = info.title.trim();
            }
        }
        catch ( MalformedURLException e )
        {
            // no op
        }
        catch ( IOException e )
        {
            // no op
        }
        finally
        {
            // Also runs on the early returns inside the try, so the stream is closed on every
            // path.
            try
            {
                if ( inputStream != null )
                {
                    inputStream.close();
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Splits on ';' and keeps parts shaped key='value' with a letters-only key;
     * "StreamTitle='Song';StreamUrl='';" gives StreamTitle=Song and StreamUrl empty. Because the
     * split comes first, a ';' inside a value breaks that value into parts that do not match.
     */
    private static Map parseMetadata( String metaString )
    {
        Map metadata = new HashMap();

        String[] metaParts = metaString.split( ";" );
        Pattern p = Pattern.compile( "^([a-zA-Z]+)=\\'(.*)\\'$" );
        for ( int i = 0; i < metaParts.length; i++ )
        {
            Matcher m = p.matcher( metaParts[i] );
            if ( m.find() )
            {
                metadata.put( m.group( 1 ), m.group( 2 ) );
            }
        }

        return metadata;
    }

    /**
     * Only stops delivery; the background read keeps running to its end.
     */
    public void detach()
    {
        this.listener = null;
    }

    public String getStreamUrl()
    {
        return ( this.url != null ) ? this.url : "";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array given to execute to be a String[] itself, such as execute(new
        // String[]{url}); a plain Object[] throws ClassCastException.
        return this.fetchStreamInfo((String[]) params);
    }

    @Override
    protected void onCancelled() {
        // After cancellation, getStreamUrl returns an empty string and no listener is called.
        this.listener = null;
        this.url = "";
        this.dataStart = 0;
    }

    @Override
    protected void onPostExecute( Object obj ) {
        StreamInfo info = (StreamInfo) obj;
        if ( !this.isCancelled() && ( this.listener != null ) ) {
            if ( info != null ) {
                listener.onMetadata(info.title, info.stationName);
            } else {
                listener.onMetadata("", "");
            }
        }
    }
}
