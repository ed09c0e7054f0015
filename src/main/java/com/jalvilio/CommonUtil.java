/*
 * Holds one small instance API for microphone recording plus a large set of static helpers. The
 * instance side runs as a pair: startRecording sets up an 8 kHz mono 16-bit AudioRecord, creates
 * the .raw and .mp3 files when no paths were given, and hands the raw file to a RecordingTask
 * thread; stopRecording then stops capture and encodes the raw file to MP3 with FLameUtils on the
 * caller's thread. The static side covers several areas: HttpParams getters and setters with fixed
 * defaults, URI building and normalising, HTTP posting, and reading of raw HTTP heads and chunk
 * sizes. It also replaces SQLite tables from JSON and edits and saves bitmaps. Pending files move
 * through loadUploadRecord and uploadVideoChunk, called from uploadPendingFile. Each call sends
 * one piece of about 1 MiB and stores the new offset in t_pub_wj, and every database touch in that
 * path is done while holding DBOperator.lock.
 */
package com.jalvilio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.pocketdigi.utils.FLameUtils;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.util.Globals;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the recording methods use instance state; every other member is static and needs no
 * instance.
 */
public class CommonUtil {

		/**
		 * When null at start, startRecording fills this with a timestamp-named file in the app's
		 * private audio_recorder_2_mp3 directory; stopRecording reads it as the encoder input.
		 */
		public String rawPath= null;//存放路径  + ".raw"--录音采集的路径
		/**
		 * Encoder output path, filled like rawPath when null, with the same timestamp stem and a
		 * .mp3 suffix.
		 */
		private String mp3Path= null;//存放路径  + ".mp3"--转换后的mp3路径

		/**
		 * Created on the first startRecording and reused by later ones; stopRecording calls stop
		 * on it, so startRecording must have run first.
		 */
		public AudioRecord recorder;//AudioRecord录音对象

		/**
		 * Used only to resolve the private directory that holds generated raw and mp3 files.
		 */
		public Activity activity=null;

		public CommonUtil(Activity activity, String rawPath,String mp3Path) {
			super();
			this.activity = activity;
			this.rawPath = rawPath;
			this.mp3Path = mp3Path;
		}

		/**
		 * Its length comes from getMinBufferSize, which counts bytes, so the array holds that many
		 * 16-bit samples, twice the space of the recorder's own buffer.
		 */
		short[] pcmBuffer;
		/**
		 * Guards startRecording against a second start; stopRecording clears it.
		 */
		boolean recording = false;

		/**
		 * A call while recording does nothing, and a call that returns normally yields true, since
		 * the flag is set at the end of the start path. An exception from
		 * AudioRecord.startRecording propagates instead.
		 */
		public final boolean startRecording() {
			if(!recording) {
				// 录音写buffer
				if(recorder == null) {
					// The same size serves both as the AudioRecord buffer size in bytes and as the
					// pcmBuffer length, at 8000 Hz, matching the 8000 Hz rate stopRecording passes
					// to the encoder.
					int bufSize = AudioRecord.getMinBufferSize(8000,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					pcmBuffer = new short[bufSize];

					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
							8000,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufSize);
				}

				try {
					// One timestamp serves as the stem of both generated files, so a raw file and
					// its mp3 share a name and differ only in suffix.
					String f = String.valueOf(System.currentTimeMillis());
					//创建存放路径
					if( rawPath == null){
						File fff = new File(activity.getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE),f+".raw");
						fff.createNewFile();
						rawPath = fff.getAbsolutePath();
					}
					if( mp3Path == null){
						File tempMp3 = new File(activity.getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE),f+".mp3");
						tempMp3.createNewFile();
						mp3Path = tempMp3.getAbsolutePath();
					}
					//赋予权限
					File rawTarget = new File(rawPath);
					// The second argument true limits read and write permission to the owner.
					rawTarget.setReadable(true, true);
					rawTarget.setWritable(true, true);

				} catch (Exception e) {
					// Failures while creating or permissioning the files are only printed, so
					// capture still starts with whatever paths are set at this point.
					e.printStackTrace();
				}

				// Capture begins before the task thread is created, and the task is given this
				// instance and the raw file.
				recorder.startRecording();
				File rawFile = new File(rawPath);
				new Thread(new RecordingTask(this,rawFile)).start();
				recording = true;
			}
			return recording;
		}

		/**
		 * 执行Shell命令
		 * @param shellCmd
		 * @return 是否成功
		 */
		private static boolean runShellCommand(String shellCmd){
			Process process = null;
			boolean result = false;
			try {
				process = Runtime.getRuntime().exec(shellCmd);
				process.waitFor();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * The method stops capture, clears the flag, then encodes the whole raw file into mp3Path
		 * synchronously on the calling thread. It follows the order initEncoder, encodeFile,
		 * destroyEncoder, and it returns true unless one of these calls throws.
		 */
		public final boolean stopRecording(){
			recorder.stop();
			recording = false;
			// 1 channel and 8000 Hz match the capture format; initEncoder reads the values back
			// from the object's fields, so both stay in step with this constructor call.
			FLameUtils lameUtils = new FLameUtils(1, 8000, 96);
			String rawFile = rawPath;
			String mp3File = mp3Path;
			lameUtils.initEncoder(lameUtils.numChannels, lameUtils.sampleRate, lameUtils.bitRate, 1, 2);
			lameUtils.encodeFile(rawFile, mp3File);
			lameUtils.destroyEncoder();
			return true;
		}




       /**
        * With a non-null id and reusable set, a loader already stored under that id is returned as
        * is, and a non-ClassLoader entry raises LoaderException. Otherwise a new
        * ConfigurableClassLoader is given the registry and config, registered when the registry
        * exists, and stored under the id when reusable. The registry must not be null whenever id
        * is non-null and reusable is true, since both lookup and put dereference it.
        */
       public static ClassLoader createClassLoader(
             LoaderRegistry registry,
             LoaderConfig config,
             String id,
             boolean waitForResources,
             boolean reusable) {
          ClassLoader result = null;

          if (id != null && reusable) {
             Object obj = registry.getLoader(id);
             if (obj != null) {
                if (!(obj instanceof ClassLoader)) {
                   throw new LoaderException(
                         "The specified loader id " + id + " does not reference a class loader");
                }
                result = (ClassLoader)obj;
             }
          }

          if (result == null) {
             ConfigurableClassLoader loader = new ConfigurableClassLoader();
             result = loader;
             loader.registry = registry;
             if (registry != null) {
                registry.register(loader);
             }
             loader.setConfig(config);
             // init runs only when waitForResources is true, after the initialized flag is
             // cleared; otherwise the loader is returned with only its config set.
             if (waitForResources) {
                loader.initialized = false;
                loader.init();
             }
             if (id != null && reusable) {
                registry.put(id, loader);
             }
          }
          return result;
       }


			/**
			 * Every getter of this HttpParams group rejects a null params with
			 * IllegalArgumentException and then reads one key with a fixed default; this one
			 * yields true when the key is unset.
			 */
			public static boolean isAuthenticationEnabled(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getBooleanParameter(
						"http.protocol.handle-authentication", true);
			}

			/**
			 * Returns "best-match" when unset; a stored value that is not a String makes the cast
			 * throw ClassCastException.
			 */
			public static String getCookiePolicy(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				String cookiePolicy = (String) params.getParameter(
						"http.protocol.cookie-policy");
				if (cookiePolicy == null) {
					cookiePolicy = "best-match";
				}
				return cookiePolicy;
			}

			/**
			 * A stored value that is not a ProtocolVersion throws ClassCastException.
			 */
			public static org.apache.http.ProtocolVersion getProtocolVersion(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				Object param = params.getParameter("http.protocol.version");

				if (param == null) {
					return HttpVersion.HTTP_1_1;
				}
				return (org.apache.http.ProtocolVersion) param;
			}

			/**
			 * Unlike the getters, the setters here do not check params, so a null params fails
			 * inside the call.
			 */
			public static void setProtocolVersion(final HttpParams params, final org.apache.http.ProtocolVersion version) {
				params.setParameter("http.protocol.version", version);
			}

			/**
			 * Returns 0 when the key is unset.
			 */
			public static int getSocketTimeout(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getIntParameter("http.socket.timeout", 0);
			}

			public static boolean isRedirectEnabled(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getBooleanParameter("http.protocol.handle-redirects", true);
			}

			public static void setContentCharset(final HttpParams params, final String charset) {
				params.setParameter("http.protocol.content-charset", charset);
			}

			public static void setTcpNoDelay(final HttpParams params, boolean value) {
				// Always stores true, whatever value is passed.
				params.setBooleanParameter("http.tcp.nodelay", true);
			}

			/**
			 * Falls back to US-ASCII when no credential charset is stored.
			 */
			public static String getCredentialCharset(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				String charset = (String) params.getParameter("http.auth.credential-charset");
				return charset != null ? charset : "US-ASCII";
			}

			/**
			 * Returns -1 when the key is unset.
			 */
			public static int getLinger(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getIntParameter("http.socket.linger", -1);
			}

			public static boolean isStaleCheckEnabled(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getBooleanParameter("http.connection.stalecheck", true);
			}

			/**
			 * Returns -1 when the key is unset.
			 */
			public static int getBufferSize(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getIntParameter("http.socket.buffer-size", -1);
			}

			public static void setSocketBufferSize(final HttpParams params, int size) {
				// Always stores 8192, whatever size is passed.
				params.setIntParameter("http.socket.buffer-size", 8192);
			}

			/**
			 * Returns 0 when the key is unset.
			 */
			public static int getConnectionTimeout(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getIntParameter("http.connection.timeout", 0);
			}

			/**
			 * This boolean defaults to false, unlike the other boolean getters here, which default
			 * to true.
			 */
			public static boolean isExpectContinueEnabled(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getBooleanParameter("http.protocol.expect-continue", false);
			}

			public static void setExpectContinue(final HttpParams params, boolean value) {
				// Always stores true, whatever value is passed.
				params.setBooleanParameter("http.protocol.expect-continue", true);
			}

			/**
			 * Scans every network the ConnectivityManager reports and returns true at the first
			 * one in state CONNECTED. It returns false when the service is missing, the array is
			 * null or no network is connected.
			 */
			public static boolean isNetworkConnected(Context context) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo[] netinfo = cm.getAllNetworkInfo();
					if (netinfo != null) {
						for (int i = 0; i < netinfo.length; i++) {
							if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
				return false;
			}
			
			
			/**
			 * Defaults to true when the key is unset.
			 */
			public static boolean isTcpNoDelay(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return params.getBooleanParameter("http.tcp.nodelay", true);
			}
			
			public static void setUserAgent(final HttpParams params, final String useragent) {
				params.setParameter("http.useragent", useragent);
			}


			/**
			 * <p>URL编码（未指定编码时使用ISO-8859-1）</p>
			 *
			 * @param source
			 * @return
			 */
			public static String urlEncode(String source,String encoding) {
				String result = source;
				try {
					/*URLEncoder.encode 会将空格赚换为+ URLDecoder.decode 会将 + 转换为空格*/
					result = URLEncoder.encode(source, encoding==null ? "ISO-8859-1" : encoding);
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(e);
				}
				return result;
			}

			/**
			 * No default is given here; an unset key yields null.
			 */
			public static String getUserAgent( final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				return (String) params.getParameter("http.useragent");
			}
			
			
			

			/**
			 * Builds a query string from key - value pairs.
			 *
			 * @param parameters A list of parameters
			 * @param charset The character set used to encode the parameters
			 * @return The query string
			 */
			public static String buildQueryString(List parameters, String charset)
			{
				// Every element must be a NameValuePair. A null value is sent as an empty value, so
				// [(a,1),(b,null)] gives "a=1&b=".
				StringBuilder queryString = new StringBuilder();
				// Names and values go through urlEncode with the same charset, so a null charset
				// means ISO-8859-1. The '&' is added only between pairs, and an empty list gives
				// an empty string.
				Iterator iterator = parameters.iterator();
				while (iterator.hasNext())
				{
					NameValuePair parameter = (NameValuePair) iterator.next();

					String name = urlEncode(parameter.getName(), charset);
					String value = parameter.getValue();
					value = (value != null) ? urlEncode(value, charset) : "";

					if (queryString.length() > 0)
					{
						queryString.append("&");
					}
					queryString.append(name);
					queryString.append("=");
					queryString.append(value);
				}

				return queryString.toString();
			}

			/**
			 * Any stored value counts, including false-like strings; only an absent attribute
			 * gives false.
			 */
			public static boolean hasReuseLoader(LoaderRegistry loaderPool)
			{
				return (loaderPool.getAttribute("ant.reuse.loader") != null);
			}
			
			/**
			 * Only tab, newline, carriage return and space count; for example form feed (12) and
			 * other Unicode spaces return false.
			 */
			public static boolean isWhitespace( char ch)
		    {
		        switch (ch)
		        {
		        case 9:    // \t
		        case 10:   // \n
		        case 13:   // \r
		        case 32:   // space
		            return true;
		        }
		        return false;
		    }

			public static Enumeration concatEnumerations(
					final Enumeration l,
					final Enumeration r
			) {
				return new ChainedEnumeration(l, r);
			}

			public static SourceItemWrapper wrapSource(SourceItem source) {
				return new SourceItemWrapper(source);
			}
			
			/**
			 * Returns null for null and throws CloneNotSupportedException for objects that do not
			 * implement Cloneable. Otherwise it calls clone reflectively through getMethod, which
			 * sees only public methods, so a Cloneable class that leaves clone protected gets
			 * NoSuchMethodError. A CloneNotSupportedException thrown inside clone is unwrapped and
			 * rethrown, and any other cause is wrapped in Error.
			 */
			public static Object cloneObject(Object obj) throws CloneNotSupportedException {
		        if (obj == null) return null;
		        if (obj instanceof Cloneable) {
		            Class clazz = obj.getClass();
		            Method method;
		            try {
		                method = clazz.getMethod("clone", new Class[0]);
		            }
		            catch (NoSuchMethodException e) {
		                throw new NoSuchMethodError(e.getMessage());
		            }
		            try {
		                return method.invoke(obj, new Object[0]);
		            }
		            catch (InvocationTargetException e) {
		                Throwable t = e.getCause();
		                if (t instanceof CloneNotSupportedException) {
		                    throw (CloneNotSupportedException) t;
		                }
		                throw new Error("Unexpected exception", t);
		            }
		            catch (IllegalAccessException e) {
		                throw new IllegalAccessError(e.getMessage());
		            }
		        }
		        else {
		            throw new CloneNotSupportedException();
		        }
		    }
			
			/**
			 * Characters outside ASCII are replaced by '?' during encoding, so "é" becomes the
			 * single byte 63.
			 */
			public static byte[] asciiBytes(String s) {
		        if ( s == null ) {
		            throw new IllegalArgumentException("Parameter may not be null");
		        }
		        try {
		            return s.getBytes("US-ASCII");
		        } catch (UnsupportedEncodingException e) {
		            throw new Error("HttpClient requires ASCII support");
		        }
		    }

			/**
			 * Returns null when StringDecoder.decode throws IOException, after printing the trace.
			 */
			public static byte[] decodeString(String s) {
				byte[] bytes = null;
				try {
					bytes = new StringDecoder().decode(s);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bytes;
			}

			/**
			 * The whole entity body is buffered in memory. A null content stream gives an empty
			 * array, and a declared length above Integer.MAX_VALUE is rejected before reading. An
			 * unknown length (negative) starts the buffer at 4096 bytes, and the loop then copies
			 * 4096-byte reads until end of stream. The stream is closed in finally even when a
			 * read fails.
			 */
			public static byte[] toByteArray(HttpEntity entity) throws IOException {
				if (entity == null) {
					throw new IllegalArgumentException("HTTP entity may not be null");
				}
				InputStream in = entity.getContent();
				if (in == null) {
					return new byte[0];
				}
				if (entity.getContentLength() > Integer.MAX_VALUE) {
					throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
				}
				int capacity = (int) entity.getContentLength();
				if (capacity < 0) {
					capacity = 4096;
				}
				GrowableByteArray buffer = new GrowableByteArray(capacity);
				try {
					byte[] tmp = new byte[4096];
					int length;
					while ((length = in.read(tmp)) != -1) {
						buffer.append(tmp, 0, length);
					}
				} finally {
					in.close();
				}
				return buffer.toByteArray();
			}
			
			public static URI rewriteUriWithProxy(
		            final URI uri,
		            final HttpHost target,
		            final boolean stripFragment) throws URISyntaxException {
		        if (uri == null) {
		            throw new IllegalArgumentException("URI may nor be null");
		        }
		        URI uriClone = null;
		        if (target != null) {
		            uriClone = buildUri(
		                    target.getSchemeName(), target.getHostName(), target.getPort(),
		                    uri.getRawPath(),
		                    uri.getRawQuery(),
		                    stripFragment ? null : uri.getRawFragment());
		        } else {
		            uriClone = buildUri(
		                    null, null, -1, 
		                    uri.getRawPath(),
		                    uri.getRawQuery(),
		                    stripFragment ? null : uri.getRawFragment());
		        }
		        return uriClone;
		    }

		    public static URI buildUri(
		            final String scheme, 
		            final String host, int port, 
		            final String path, 
		            final String query, 
		            final String fragment) throws URISyntaxException {
		        StringBuilder buf = new StringBuilder();
		        if (host != null) {
		            if (scheme != null) {
		                buf.append(scheme);
		                buf.append("://");
		            }
		            buf.append(host);
		            if (port > 0) {
		                buf.append(':').append(port);
		            }
		        }
		        if (path == null || !path.startsWith("/")) {
		            buf.append('/');
		        }
		        if (path != null) {
		            buf.append(path);
		        }
		        if (query != null) {
		            buf.append('?').append(query);
		        }
		        if (fragment != null) {
		            buf.append('#').append(fragment);
		        }
		        return new URI(buf.toString());
		    }

		    public static URI resolveUri(
		            final URI baseURI,
		            URI reference) {
		        if (baseURI == null) {
		            throw new IllegalArgumentException("Base URI may nor be null");
		        }
		        URI resolved = null;
		        String s = reference.toString();
		        if (s.startsWith("?")) {
		            String baseUri = baseURI.toString();
		            int i = baseUri.indexOf('?');
		            baseUri = i > -1 ? baseUri.substring(0, i) : baseUri;
		            resolved = URI.create(baseUri + reference.toString());
		        } else {
		            boolean emptyReference = reference.toString().length() == 0;
		            if (emptyReference) {
		                reference = URI.create("#");
		            }
		            resolved = baseURI.resolve(reference);
		            if (emptyReference) {
		                String resolvedString = resolved.toString();
		                resolved = URI.create(resolvedString.substring(0,
		                        resolvedString.indexOf('#')));
		            }
		            resolved = normalizeUri(resolved);
		        }
		        return resolved;
		    }
		    
		    /**
		     * Same as rewriteUriWithProxy with the fragment kept.
		     */
		    public static URI rewriteUri(final URI uri, final HttpHost target) throws URISyntaxException {
		        return rewriteUriWithProxy(uri, target, false);
		    }
		    
		    /**
		     * A path without "/." is returned as the same instance. Otherwise empty and "."
		     * segments are dropped and ".." removes the previous kept segment, and it is ignored
		     * at the root. So /a/./b/../c gives /a/c, /../x gives /x, and a trailing slash is
		     * lost. The decoded path and query are passed to the five-argument URI constructor,
		     * which escapes them again.
		     */
		    public static URI normalizeUri( final URI uri) {
		        String path = uri.getPath();
		        if (path == null || path.indexOf("/.") == -1) {
		            return uri;
		        }
		        String[] inputSegments = path.split("/");
		        Stack<String> outputSegments = new Stack<String>();
		        for (int i = 0; i < inputSegments.length; i++) {
		            if ((inputSegments[i].length() == 0) || (".".equals(inputSegments[i]))) {
		                // Do nothing
		            } else if ("..".equals(inputSegments[i])) {
		                if (!outputSegments.isEmpty()) {
		                    outputSegments.pop();
		                }
		            } else {
		                outputSegments.push(inputSegments[i]);
		            }
		        }
		        StringBuilder outputBuffer = new StringBuilder();
		        // Stack iterates from bottom to top, so segments are written back in their
		        // original left-to-right order.
		        for (String outputSegment : outputSegments) {
		            outputBuffer.append('/').append(outputSegment);
		        }
		        try {
		            return new URI(uri.getScheme(), uri.getAuthority(),
		                    outputBuffer.toString(), uri.getQuery(), uri.getFragment());
		        } catch (URISyntaxException e) {
		            throw new IllegalArgumentException(e);
		        }
		    }
		    
		    /**
		     * Uses obj1's equals, so an asymmetric equals can give different results when the
		     * arguments are swapped.
		     */
		    public static boolean equalsNullSafe( Object obj1,  Object obj2) {
		        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
		    }

		    /**
		     * A null object contributes 0, the same as an object whose hashCode is 0.
		     */
		    public static int combineHashObject( int hash,  Object obj) {
		        return combineHash(hash, (obj != null) ? obj.hashCode() : 0);
		    }

		    /**
		     * Overflow wraps in int arithmetic; for example combineHash(17, 5) is 37*17+5 = 634.
		     */
		    public static int combineHash( int oldHash,  int newHash) {
		        return 37 * oldHash + newHash;
		    }

		    /**
		     * true adds 1 and false adds 0, so combineHashBool(17, true) is 630.
		     */
		    public static int combineHashBool( int oldHash,  boolean newBool) {
		        return combineHash(oldHash, newBool ? 1 : 0);
		    }
			
			/**
			 * Map entries are sent as a UTF-8 form body with 12-second connect and socket
			 * timeouts, and a null map sends a POST with no body. Response lines are joined with
			 * their line breaks removed. Any failure, including a non-String map value or a
			 * failure midway through reading, returns the empty string, since the result is
			 * assigned only after the full read. The HTTP status is not examined.
			 */
			public static String httpPost( String url,Map pdata) {
				HttpClient client = new DefaultHttpClient();
				//设置请求超时12秒 
				client.getParams().setParameter("http.connection.timeout", Integer.valueOf(12000));
				//设置传输超时12秒
				client.getParams().setParameter("http.socket.timeout", Integer.valueOf(12000));

				HttpPost post = new HttpPost(url);
				StringBuffer tempData = new StringBuffer();
				String tempData2 ="";
				try {
					if(pdata!=null){
						List form = new ArrayList();
						Iterator olditer = pdata.keySet().iterator();
						while (olditer.hasNext()) {
							String prop = (String) olditer.next();
							form.add(new BasicNameValuePair(prop, (String)pdata.get(prop)));
						}
						post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
					}
					HttpEntity resEntity = client.execute(post).getEntity();
			        BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
			        String ll = reader.readLine();
			        while (ll != null) 
			        {
			        	tempData.append(ll);
			        	ll = reader.readLine();
			        }
			        tempData2 = tempData.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return tempData2;
			}
			
			/**
			 * The JSON text is sent as the body under a form content type, and the response lines
			 * are joined, trimmed and parsed. Any failure, such as a null pdata, a network error,
			 * an empty reply or a reply that is not a JSON object, returns a fresh empty
			 * JSONObject.
			 */
			public static JSONObject postJson( String url,JSONObject pdata) {
				JSONObject emptyResult = new JSONObject();
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				StringBuffer tempData = new StringBuffer();
				try {
					StringEntity stringEntity = new StringEntity(pdata.toString(), "UTF-8");
					stringEntity.setContentType("application/x-www-form-urlencoded");
					post.setEntity(stringEntity);
					HttpEntity resEntity = client.execute(post).getEntity();
			        BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
			        String ll = reader.readLine();
			        while (ll != null) 
			        {
			        	tempData.append(ll);
			        	ll = reader.readLine();
			        }
			        String tempData2 = tempData.toString();
			        if(tempData2==null||tempData2.length()==0){
			        	tempData2="";
			        }
			        tempData2 = tempData2.trim();
			        return new JSONObject(tempData2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return emptyResult;
			}
			
			/**
			 * A charset the platform does not support falls back to the platform default encoding
			 * instead of failing.
			 */
			public  static  byte [] getCharsetBytes( String data, String charset) {
		        if (data == null) {
		            throw new IllegalArgumentException("data may not be null");
		        }
		        byte[] bytes = null;
		        if (charset == null || charset.length() == 0) {
		            throw new IllegalArgumentException("charset may not be null or empty");
		        }
		        try {
		            bytes = data.getBytes(charset);
		        } catch (UnsupportedEncodingException e) {
		            bytes = data.getBytes();
		        }
		        return bytes;
		    }
			
			/**
			 * The method writes a complete HTTP/1.1 request head and body to the stream and
			 * flushes it. The body follows the blank line, and Content-Length is the character
			 * count of postData. JSESSIONID must not be null; an empty value leaves out the Cookie
			 * header.
			 */
			public static void writePostRequest(OutputStream out,String path,String JSESSIONID,String postData) throws IOException{
				String postTemplate = "";
				postTemplate = "POST "+path+" HTTP/1.1\r\n"+
				"Accept: text/html, application/xhtml+xml, */*\r\n"+
				"Accept-Language: zh-CN\r\n"+
				"User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko\r\n"+
				"Content-Type: application/x-www-form-urlencoded\r\n"+
				"Accept-Encoding: gzip, deflate\r\n"+
				"Host: 127.0.0.1:9443\r\n"+
				"Content-Length: "+postData.length()+"\r\n"+
				"DNT: 1\r\n"+
				"Connection: Keep-Alive\r\n"+
				"Cache-Control: no-cache\r\n";
				if(JSESSIONID.length()>0){
					postTemplate = postTemplate+"Cookie: JSESSIONID="+JSESSIONID+"\r\n";
				}
				postTemplate = postTemplate+"\r\n"+postData;
				out.write(postTemplate.getBytes("utf-8"));
				out.flush();
			}
			
			
			
			/**
			 * 读取一行十六进制长度，返回该长度加上结尾的\r\n（2字节）
			 */
			public static int readHeaderLength(InputStream is) throws IOException{
				byte endFlagBytes[] = new byte[1024];
				int endloc = 0;
				// Bytes are read one at a time so nothing past the line's CRLF is consumed, and
				// the line must fit in the 1024-byte buffer. For example "1a\r\n" parses as 26 and
				// returns 28. End of stream before a CRLF returns 2.
				while (is.read(endFlagBytes, endloc, 1)!=-1) {
					if(endloc>0&&endFlagBytes[endloc-1]=='\r'&&endFlagBytes[endloc]=='\n'){
						String endFlag = new String(endFlagBytes, 0, endloc+1, "utf-8");
						endFlag = endFlag.trim();
						return parseHex(endFlag)+2;
					}
					endloc++;
				}
				return 2;
			}
			
			/**
			 * Digits are taken right to left, each multiplied by the next power of 16. '0'-'9' map
			 * to 0-9, lowercase letters map by t-87 so 'a' is 10, and every other character maps
			 * by t-55 so 'A' is 10. For example "1F" gives 15 + 1*16 = 31. An empty string gives
			 * 0, characters outside hex are not rejected, and more than eight digits overflow int.
			 */
			public static int parseHex(String str)
			{
				int l = str.length()-1;
				byte[] res = new byte[1];
				int a = l;
				int num = 1;
				int sum = 0;
				while(a>=0)
				{
					int t = str.charAt(a);
					if(t>='0'&&t<='9'){
						res[0] = (byte) (t-'0');
					}else if(t>='a'&&t<='z'){
						res[0] = (byte) (t-87);
					}else{
						res[0] = (byte) (t-55);
					}
					sum = sum + res[0]*num;
					num = num * 16;
					a--;
				}
				return sum;
			}
			
			/**
			 * 跳过头部，直到读到空行
			 */
			public static void skipHeaders(InputStream is) throws IOException{
				byte endFlagBytes[] = new byte[122880];
				int endloc = 0;
				while (is.read(endFlagBytes, endloc, 1)!=-1) {
					if(endloc>0&&endFlagBytes[endloc-1]=='\r'&&endFlagBytes[endloc]=='\n'){
						endloc++;
						String endFlag = new String(endFlagBytes, 0, endloc, "utf-8");
						if(endFlag.equals("\r\n")){
							break;
						}else{
							endloc = 0;
						}
						continue;
					}
					endloc++;
				}
			}
			
			/**
			 * Falls back to US-ASCII when no element charset is stored.
			 */
			public static String getElementCharset(final HttpParams params) {
				if (params == null) {
					throw new IllegalArgumentException("HTTP parameters may not be null");
				}
				String charset = (String) params.getParameter("http.protocol.element-charset");
				return charset != null ? charset : "US-ASCII";
			}
			
			/**
			 * The method writes only when external storage is mounted, whatever directory
			 * strFileName names. A null bitmap leaves an empty file behind, because the file is
			 * created before the check. If createFile returns null or writing throws, the error is
			 * printed and any partial file is deleted. The quality argument has no effect for PNG,
			 * which is lossless. The stream is closed in finally.
			 */
			public static void saveBitmapPng(Bitmap b, String strFileName,Context context) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
				    File fff = createFile(strFileName, context);
				    FileOutputStream fos = null;
					try {
										
						fos = new FileOutputStream(fff);
						if(b!=null&&b.compress(Bitmap.CompressFormat.PNG, 100, fos)){
							fos.flush();
						}

					} catch (Exception e) {
						if(fff!=null&&fff.exists())
							fff.delete();

						      e.printStackTrace();

					} finally
					{
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
		    }
		    
			/**
			 * Millisecond precision from the system clock.
			 */
			public static Timestamp currentTimestamp() {
				return new Timestamp(new Date().getTime());
			}
			
			/**
			 * Two nulls are equal, one null is not, and otherwise lengths must match and each pair
			 * must agree under equalsNullSafe.
			 */
			public static boolean arraysEqual( Object[] array1,  Object[] array2) {
		        if (array1 == null) {
		            return array2 == null;
		        }
		        else if (array2 == null) {
		            return false;
		        }
		        else if (array1.length != array2.length) {
		            return false;
		        }
		        for (int i = 0; i < array1.length; i++) {
		            if (!equalsNullSafe(array1[i], array2[i])) {
		                return false;
		            }
		        }
		        return true;
		    }
			
			
			/**
			 * The same reference, including two nulls, is equal; otherwise Vector.equals compares
			 * elements in order.
			 */
			public static boolean vectorsEqual( Vector v1,  Vector v2)
		    {
		        if (v1 == v2) {
		            return true;
		        }
		        if (v1 == null || v2 == null) {
		            return false;
		        }
		        return v1.equals(v2);
		    }
			
			/**
			 * Sizes must match, and each key of d1 must map in d2 to a value equal to d1's. A key
			 * missing from d2 gives null there and thus false. With equal sizes, this check from
			 * d1's side is enough for the key sets to match.
			 */
			public static boolean dictionariesEqual( Dictionary d1, Dictionary d2) {
		        if (d1 == d2) {
		            return true;
		        }
		        if (d1 == null || d2 == null) {
		            return false;
		        }
		        if (d1.size() != d2.size()) {
		            return false;
		        }
		        Enumeration e1 = d1.keys();
		        while (e1.hasMoreElements()) {
		            Object key = e1.nextElement();
		            Object val1 = d1.get(key);
		            Object val2 = d2.get(key);
		            if (val2 == null ) {
		                return false;
		            }
		            if (!val1.equals(val2)) {
		                return false;
		            }
		        }
		        return true;
		    }
			
			/**
			 * The table is emptied first, so empty, "null" or "NULL" input leaves it empty. Each
			 * array element is re-parsed from its string form, and a missing field throws
			 * JSONException. Rows already inserted stay unless the caller wraps this call in a
			 * transaction.
			 */
			public static void replaceKqTimeSlots(String strData, SQLiteDatabase db) throws JSONException {
				db.execSQL("delete from T_KQ_KQGZ_KQSJD");
				if(!toSafeString(strData).trim().equals("")){
					JSONArray array = new JSONArray(strData);
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String groupid = object.getString("groupid");
						String kqsjdmc = object.getString("kqsjdmc");
						String kqsjd = object.getString("kqsjd");
						String kqzcbz = object.getString("kqzcbz");

						db.execSQL("insert into T_KQ_KQGZ_KQSJD(groupid,kqsjdmc,kqsjd,kqzcbz)" + "values(?,?,?,?)", 
								new Object[] { groupid,kqsjdmc,kqsjd,kqzcbz});
					}
				}
			}
			
			/**
			 * The table is not cleared, so softids absent from the data keep their rows. Each item
			 * deletes its softid and re-inserts it only when status is "1", so any other status
			 * removes that entry.
			 */
			public static void syncMockLocationSoft(String strData, SQLiteDatabase db) throws JSONException {
				if(!toSafeString(strData).trim().equals("")){
					JSONArray array = new JSONArray(strData);
					for(int i = 0; i < array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						String softid = object.getString("softid");
						String softname = object.getString("softname");
						String packagename = object.getString("packagename");
						String status = object.getString("status");
						db.execSQL("delete from t_pub_mock_location_soft where softid = ?", new Object[]{softid});
						if("1".equals(status)){
							db.execSQL("insert into t_pub_mock_location_soft(softid, softname, packagename)"
									+ "values(?, ?, ?)", new Object[]{softid, softname, packagename});
						}
					}
				}
			}
			
			
			/**
			 * The first row with a non-null wjlj is read under DBOperator.lock, and the cursor and
			 * database are closed inside the lock. Without ORDER BY, SQLite decides which row
			 * comes first. No row gives an empty map. A Hashtable cannot hold null, so a null
			 * wjid, wjszpy or wjsj column makes put throw NullPointerException.
			 */
			public static Map loadUploadRecord( Context context) {
				Map result = new Hashtable();

				synchronized (DBOperator.lock) {
					SQLiteDatabase db = DBOperator.getWritableDb(context);
					Cursor cs = db.rawQuery("select * from t_pub_wj where wjlj is not null limit 1", null);
					if (cs.moveToFirst()) {
						String wjid = cs.getString(cs.getColumnIndex("wjid"));
						String wjlj = cs.getString(cs.getColumnIndex("wjlj"));
						String wjszpy = cs.getString(cs.getColumnIndex("wjszpy"));
						String wjsj = cs.getString(cs.getColumnIndex("wjsj"));
						
						result.put("wjid", wjid);
						result.put("wjlj", wjlj);
						result.put("wjszpy", wjszpy);
						result.put("wjsj", wjsj);
					}
					cs.close();
					db.close();
				}

				return result;
			}

			/**
			 * 分段上传录像
			 * @param wjlj		文件路径
			 * @param wjid      文件id，删除文件和修改文件表按此字段
			 * @param params	请求字串
			 * @param context	上下文
			 * @param startPos	开始
			 * @param fileLength 文件长度
			 * @return 本段上传成功且文件尚未传完时返回true
			 */
			public static boolean uploadVideoChunk( String wjlj, String wjid,String params, Context context,int startPos,Long fileLength) {

				IdGenerator.generateUuid();
				String PREFIX = "--", LINE_END = "\r\n";
				String CONTENT_TYPE = "multipart/form-data"; // 上传文件的类型
				String BOUNDARY = "-----------------" + IdGenerator.generateUuid();
				OutputStream out = null;
				HttpURLConnection conn = null;
				boolean endEos = false;// 是否已传到文件末尾
				String result = "";
						
				int piece = 1024 * 1024; // 文件分段 
				
				try {
					// position and fileSize tell the server where this piece belongs; params is
					// appended raw, so it must begin with '&'.
					URL url = new URL(Globals.serverUrl+"/web/plugins/sys/admin/bz/upload.xp?doAction=uploadFile&position="+startPos+"&fileSize="+fileLength+params);
					
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);// 设置连接超时时间为60秒
					conn.setReadTimeout(30000);// 设置读取响应超时时间为30秒
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("User-Agent",     
							"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");     
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
					out = new BufferedOutputStream(conn.getOutputStream());
					
					File file = new File(wjlj);// 读取文件路径
					String filename = file.getName();// 获取文件名
					StringBuffer sb = new StringBuffer();
					// The part starts with CRLF and "--" plus the boundary, the same boundary
					// declared in the Content-Type header.
					sb.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"uploadvedio\"; filename=\"" + filename + "\""
							+ LINE_END);
					sb.append("Content-Type: ").append("Vedio/*").append(LINE_END).append(LINE_END);
					out.write(sb.toString().getBytes());

					// 设置文件的断点续传
                    int curSize = 0;
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					do {
						// 设置本次读取的开始位置
						raf.seek(startPos);
						byte[] bytes = new byte[1024];
						// 读取的内容放到bytes数组
						int length = raf.read(bytes);
						startPos = startPos + length;
                        curSize = curSize + length;

						out.write(bytes, 0, length);
						// The Long is unboxed for the comparison, so the loop ends exactly when
						// the offset reaches the file length given by the caller.
						if (startPos == fileLength) {
							endEos = true;
							break;
						}
						// The check runs after the write, so a piece ends once more than 1 MiB has
						// gone out: with a long file, 1025 reads of 1024 bytes send 1,049,600
						// bytes.
						if (curSize > piece) {
							break;
						}

					} while (true);
					out.flush();
					raf.close();
					// The closing delimiter is "--", the boundary, then "--", which ends the
					// multipart body.
					out.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
					out.flush();
					out.close();
					StringBuffer strBuf = new StringBuffer();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						strBuf.append(line).append("\n");
					}
					result = strBuf.toString();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (conn != null) conn.disconnect(); // 断开连接
				}
				// A failed connection leaves result empty and thus returns false without touching
				// the database.
				if ("success".equals(toSafeString(result).trim())) {
					boolean eos = endEos;
					
					synchronized (DBOperator.lock) {
						SQLiteDatabase db = DBOperator.getWritableDb(context);
						if (eos)
							db.execSQL("DELETE FROM t_pub_wj WHERE wjid = ?", new Object[] { wjid });
						else
							db.execSQL("update t_pub_wj set wjszpy=" + startPos + "  WHERE wjid = ?",
									new Object[] { wjid });
						db.close();
					}

					if (eos)
						return false;
					return true; // 本段上传成功，文件尚未传完
				}
				return false;
			}

			/**
			 * 上传待上传文件
			 * @param context
			 * @return  boolean
			 */
			public static boolean uploadPendingFile( Context context) {

				try {
					if(toSafeString(AppConfig.getGroupId()).trim().equals(""))
						return false;


					Map item = loadUploadRecord(context);
					String wjid = toSafeString(item.get("wjid"));
					if (toSafeString(wjid).trim().equals(""))
						return false;

					String wjlj = toSafeString(item.get("wjlj"));
					int wjszpy = Integer.parseInt(toSafeString(item.get("wjszpy")));
					String wjsj2 = toSafeString(item.get("wjsj"));

					String appendString = "&wjid=" + wjid;
					// Only wjsj is URL-encoded as UTF-8; wjid and the group and unit ids are
					// appended as they are.
					appendString = appendString + "&wjsj=" + URLEncoder.encode(wjsj2, "UTF-8");
					appendString = appendString + "&groupid=" + AppConfig.getGroupId()+"";//分组id
					appendString = appendString + "&unitid=" + AppConfig.getUnitId()+"";//单位id

					File fff = new File(wjlj);
					if (!fff.exists()) {
						synchronized (DBOperator.lock) {
							SQLiteDatabase db = DBOperator.getWritableDb(context);
							db.execSQL("DELETE FROM t_pub_wj WHERE wjid = ?", new Object[] { wjid });
							db.close();
						}
						return false;
					}
					Long fileLength = fff.length();
					return uploadVideoChunk(wjlj, wjid, appendString, context, wjszpy, fileLength);
				} catch (Exception e) {
					Globals.logError("上传文件", e, context);
                    return false;
				}
			}

			/**
			 * 通过反射开启移动网络（数据网络）
			 * @param context
			 * @return 是否调用成功
			 */
			public static boolean enableMobileData( Context context, boolean enabled){
			    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		        try {  
		            Field iConMgrField;  
		            iConMgrField = Class.forName(conMan.getClass().getName()).getDeclaredField("mService");  
		            iConMgrField.setAccessible(true);  
		            Object iConMgr = iConMgrField.get(conMan);  
		            Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());  
		            Method setMobileDataEnabledMethod;  
		            setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);  
		            setMobileDataEnabledMethod.setAccessible(true); 
		            setMobileDataEnabledMethod.invoke(iConMgr,enabled);  
		        } catch (Exception e) {  
		            e.printStackTrace();
		            return false;
		        }  
		        return true;
			}

			//解析签到组列表
			public static void replaceSignGroupList(String strData, SQLiteDatabase db) throws JSONException {
				db.execSQL("delete from T_DZQD_QDLB");
				if(!toSafeString(strData).trim().equals("")){
					JSONArray array = new JSONArray(strData);
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String groupid = object.getString("groupid");//签到分组ID
						String lbdm = object.getString("lbdm");//签到类别代码
						String lbmc = object.getString("lbmc");//签到类别名称
						String px = object.getString("px");//序号
						String zt = object.getString("zt");
						String photonum = object.getString("photonum");
						String videonum = object.getString("videonum");
						String audionum = object.getString("audionum");

						db.execSQL("insert into T_DZQD_QDLB(groupid,lbdm,lbmc,px,zt,photonum,videonum,audionum)" + "values(?,?,?,?,?,?,?,?)", 
								new Object[] { groupid,lbdm,lbmc,px,zt,photonum,videonum,audionum});
					}
				}
			}

			/**
			 * Streams the whole file in 1024-byte reads as one multipart part named uploadfile
			 * with type image/jpg. It returns the response body with "\n" after every line, or the
			 * empty string on any failure, since result is assigned only after the full read. The
			 * connection is closed in finally.
			 */
			public static String uploadPicture(String wjlj,String params) {

	            String CONTENT_TYPE = "multipart/form-data"; // 上传文件的类型  
	            String BOUNDARY = "-----------------" + IdGenerator.generateUuid();
	              
	            String PREFIX = "--", LINE_END = "\r\n";    
	            String result = "";
	            HttpURLConnection conn = null;
	            OutputStream out = null;
				try {
					URL url = new URL(Globals.serverUrl+"/web/plugins/sys/admin/bz/upload.xp?doAction=uploadPicture"+params);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);// 设置连接超时时间为60秒
					conn.setReadTimeout(30000);// 设置读取响应超时时间为30秒
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("User-Agent",     
							"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");     
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
					out = new DataOutputStream(conn.getOutputStream());
					File file = new File(wjlj);// 读取文件路径
					String filename = file.getName();// 获取文件名
					StringBuffer sb = new StringBuffer();
					sb.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);    
		            sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + filename + "\"" + LINE_END);    
		            sb.append("Content-Type: image/jpg").append(LINE_END).append(LINE_END);
		            out.write(sb.toString().getBytes());
		            DataInputStream in = new DataInputStream(new FileInputStream(file));
		            byte[] bytes = new byte[1024];    
		            int length = 0;    
		            while ((length = in.read(bytes)) != -1) {  
		                out.write(bytes, 0, length);    
		            }    
		            in.close();    
		            out.write((LINE_END + PREFIX + BOUNDARY + PREFIX+LINE_END).getBytes());      
		            out.flush();    
		            out.close();                    
					StringBuffer strBuf = new StringBuffer();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						strBuf.append(line).append("\n");
					}
					result = strBuf.toString();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (conn != null) conn.disconnect(); // 断开连接
				}
				return result;
	        }

			/**
			 * Adds a watermark text to the bottom of the picture and saves it back to the same path.
			 *
			 * @param PIC_PATH      the picture path
			 * @param watermarkText the watermark text
			 */
			public static void addWatermark(String PIC_PATH,String watermarkText ,Context context) throws FileNotFoundException {

				// decodeFile returns null for data it cannot decode, which fails at the copy call.
				Bitmap bd = decodeFile(PIC_PATH);
				// Decoded bitmaps are immutable, so a mutable copy is needed before setPixel can
				// darken the band.
				bd = bd.copy(bd.getConfig(), true);
				int w = bd.getWidth();
				int h = bd.getHeight();
				String s1=watermarkText;
                String s2[] = s1.split("\n");
				int wm_line=20;//水印行高（预估）
				int wm_num=s2.length;//水印文字行数
				int bottom_margin=25;//底部多余距离
				Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);

				// The darkened band covers wm_line*lines+bottom_margin+1 rows at the bottom. For
				// two text lines and h = 1000, rows 999 down to 935 become 30% as bright, with
				// alpha kept. The image must be at least that tall, or getPixel receives a
				// negative row.
				for(int i = h - 1;i >= (h - (wm_line*wm_num) - bottom_margin);i--)
				{
					for(int x = 0; x < w; x++)
					{
						// 处理亮度
						int color = bd.getPixel(x, i);
						int r = Color.red(color) ;
						int g = Color.green(color);
						int b = Color.blue(color);
						float dark = 0.3f;
						r = (int)(r*dark);
						g = (int)(g*dark);
						b = (int)(b*dark);
						color = Color.argb(Color.alpha(color), r, g, b);
						bd.setPixel(x, i, color);
					}
				}

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(12);
				paint.setAntiAlias(true);

				canvas.drawBitmap(bd, 0, 0, paint);

				//Used to style the text to be displayed in the image
				final TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor("#ffffff"));
				textPaint.setTextSize(14);
				textPaint.setAntiAlias(true);
				// Lines wrap at w-20 pixels with 1.5 line spacing; explicit "\n" breaks also start
				// new lines.
				StaticLayout staticLayout =
						new StaticLayout(watermarkText, textPaint, w-20, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0.0f, true);
				canvas.save();

				// The text starts 10 px from the left and 10 px below the band's top; for two
				// lines and h = 1000 that is y = 1000-40-25+10 = 945.
				canvas.translate(10,h-(wm_line*wm_num)-bottom_margin+20-10);
				staticLayout.draw(canvas);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();

				// The result is saved as PNG over the original path whatever the source format,
				// subject to saveBitmapPng's storage-mounted check.
				saveBitmapPng(newBitmap, PIC_PATH, context);
			}

			/**
			 * A missing file throws FileNotFoundException; undecodable data returns null.
			 */
			public static Bitmap decodeFile(String filePath) throws FileNotFoundException {
				FileInputStream fis = new FileInputStream(filePath);
				return BitmapFactory.decodeStream(fis);
			}

			/**
			 * 按宽（或高）计算采样率后解码图片
			 */
			public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath), null, options);
					options.inJustDecodeBounds = false;
					int sampleSize;
					if (width > 0) {
						sampleSize = options.outWidth / width;
					} else {
						sampleSize = options.outHeight / height;
					}
					options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
					bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath), null, options);
				} catch (Throwable e) {
					// 解码失败时返回当前已得到的结果
				}
				return bitmap;
			}

			/**
			 * 缩放图片并按JPEG保存
			 * @param srcPath  原图路径
			 * @param destPath 保存路径
			 * @param width    目标宽度，小于等于0时按高度等比计算
			 * @param height   目标高度，小于等于0时按宽度等比计算
			 * @param quality  JPEG质量
			 * @param context
			 */
			public static void saveThumbnail(String srcPath, String destPath, int width, int height, int quality, Context context) {
				Bitmap bitmap = decodeSampledBitmap(srcPath, width, height);
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				if (width > bitmapWidth) {
					width = bitmapWidth;
				}
				if (height > bitmapHeight) {
					height = bitmapHeight;
				}
				float ratio = (float) bitmapWidth / bitmapHeight;
				if (height <= 0) {
					height = (int) (width / ratio);
				}
				int targetWidth = width <= 0 ? (int) (ratio * height) : width;
				try {
					Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					File file = createFile(destPath, context);
					FileOutputStream fos = new FileOutputStream(file);
					if (thumbnail.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
						fos.flush();
						fos.close();
					}
				} catch (Exception e) {
					Globals.logError("缩放图片", e, context);
				}
			}

			/**
			 * 读取图片EXIF中的旋转角度
			 */
			public static int readPictureDegree(String path) {
				int degree = 0;
				try {
					switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
						case ExifInterface.ORIENTATION_ROTATE_180:
							degree = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							degree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							degree = 270;
							break;
						default:
							break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return degree;
			}

			/**
			 * 读取平台设置
			 */
			public static JSONObject loadPlatSettings(Context context) {
				String settings = context.getSharedPreferences("systemSetting", AppUtil.getPrefsMode()).getString("platSettings", "").trim();
				JSONObject object;
				if (settings.length() == 0) {
					object = new JSONObject();
				} else {
					try {
						object = new JSONObject(settings);
					} catch (JSONException e) {
						Globals.logError("读取平台设置", e, context);
						object = new JSONObject();
					}
				}
				return object;
			}

			/**
			 * 创建文件
			 * @param strFileName
			 * @param context
			 * @return 创建失败时返回null
			 */
			public static File createFile(String strFileName,Context context){
				File fff = null;
				try{
					File t = new File(strFileName.substring(0,strFileName.lastIndexOf("/")));
					fff = new File(strFileName);
					if(!t.exists()){
						t.mkdirs();
					}
					if (!fff.exists()) {
						fff.createNewFile();
					}
				}catch (Exception e) {
					Globals.logError("创建文件",e,context);
					fff = null;
				}
				return fff;
			}
			
			/**
			 * Each of the four sections replaces its table only when its key is present; absent
			 * keys leave that table untouched. A section may be given as an array or as a string
			 * holding one, since getString returns the text in both cases and it is re-parsed. A
			 * missing field throws JSONException after that table was cleared and partly refilled.
			 */
			public static void replaceJobConfig(String strData, SQLiteDatabase db) throws JSONException {
				JSONObject data = new JSONObject(strData);
				if (data.has("bui")) {
					db.execSQL("delete from T_Job_Bui");
					JSONArray array = new JSONArray(data.getString("bui"));
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String groupid = object.getString("groupid");
						String buiid = object.getString("buiid");
						String buiname = object.getString("buiname");
						String opstartname = object.getString("opstartname");
						String opstarturl = object.getString("opstarturl");
						String opobjname = object.getString("opobjname");
						String opobjurl = object.getString("opobjurl");
						String opobjdataperm = object.getString("opobjdataperm");
						String opwindowstitle = object.getString("opwindowstitle");
						String opfinishname = object.getString("opfinishname");
						String opfinishurl = object.getString("opfinishurl");
						String t1initclassname = object.getString("t1initclassname");
						String photonum = object.getString("photonum");
						String videonum = object.getString("videonum");
						String audionum = object.getString("audionum");
						String isremark = object.getString("isremark");

						db.execSQL("insert into T_Job_Bui(groupid,buiid,buiname,opstartname,opstarturl,opobjname,opobjurl,opobjdataperm,opwindowstitle,opfinishname,opfinishurl,t1initclassname,photonum,videonum,audionum,isremark) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { groupid, buiid, buiname, opstartname, opstarturl, opobjname, opobjurl,
								opobjdataperm, opwindowstitle, opfinishname, opfinishurl, t1initclassname, photonum,
								videonum, audionum, isremark });
					}
				}
				if (data.has("feedbackItem")) {
					db.execSQL("delete from T_Job_FeedbackItem");
					JSONArray array = new JSONArray(data.getString("feedbackItem"));
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String groupid = object.getString("groupid");
						String buiid = object.getString("buiid");
						String feedbackitemid = object.getString("feedbackitemid");
						String feedbackitemname = object.getString("feedbackitemname");
						String isaudioinput = object.getString("isaudioinput");
						String orderno = object.getString("orderno");

						db.execSQL("insert into T_Job_FeedbackItem(groupid,buiid,feedbackitemid,feedbackitemname,isaudioinput,orderno)"
								+ "values(?,?,?,?,?,?)",
								new Object[] { groupid, buiid, feedbackitemid, feedbackitemname, isaudioinput, orderno });
					}
				}
				if (data.has("actionPlugin")) {
					db.execSQL("delete from T_Job_ActionPlugin");
					JSONArray array = new JSONArray(data.getString("actionPlugin"));
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String actionpluginid = object.getString("actionpluginid");
						String actionplugincode = object.getString("actionplugincode");
						String actionpluginurl = object.getString("actionpluginurl");
						String actionpluginname = object.getString("actionpluginname");
						// Read from key actionpluginurl_view; the values array below follows the
						// column order of the insert, not the order of these reads.
						String actionpluginurlView = object.getString("actionpluginurl_view");

						db.execSQL("insert into T_Job_ActionPlugin(actionpluginid,actionplugincode,actionpluginurl,actionpluginurl_view,actionpluginname)"
								+ "values(?,?,?,?,?)",
								new Object[] { actionpluginid, actionplugincode, actionpluginurl, actionpluginurlView, actionpluginname });
					}
				}
				if (data.has("actionPlugin_GroupBui")) {
					db.execSQL("delete from T_Job_ActionPlugin_GroupBui");
					JSONArray array = new JSONArray(data.getString("actionPlugin_GroupBui"));
					for (int i = 0; i < array.length(); i++) {
						String item = array.getString(i);
						JSONObject object = new JSONObject(item);

						String groupid = object.getString("groupid");
						String buiid = object.getString("buiid");
						String actionpluginid = object.getString("actionpluginid");
						String actionplugincode = object.getString("actionplugincode");
						String actionpluginmenuname = object.getString("actionpluginmenuname");
						String actionpluginprocedure = object.getString("actionpluginprocedure");
						String actionplugintype = object.getString("actionplugintype");
						String orderno = object.getString("orderno");
						String ismustaction = object.getString("ismustaction");
						String actioncondition = object.getString("actioncondition");
						String isextapp = object.getString("isextapp");
						String appid = object.getString("appid");
						String appinterfaceparam = object.getString("appinterfaceparam");

						db.execSQL("insert into T_Job_ActionPlugin_GroupBui(groupid,buiid,actionpluginid,actionplugincode,actionpluginmenuname,actionpluginprocedure,actionplugintype,orderno,ismustaction,actioncondition,isextapp,appid,appinterfaceparam)"
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { groupid, buiid, actionpluginid, actionplugincode, actionpluginmenuname,
								actionpluginprocedure, actionplugintype, orderno, ismustaction, actioncondition,
								isextapp, appid, appinterfaceparam });
					}
				}
			}
			
			/**
			 * <p>将字符数组转换为合法字段值字符串</p>
			 * 
			 * @param origin 转换之前的数组
			 * @return 合法字段值字符串
			 */
			public static String toSafeString(Object origin) {
				if (origin == null || origin.equals("null") || origin.equals("NULL")) {
					return "";
				} else {
					return origin.toString();
				}
			}
			
			
			/**
			 * <p>将字符串转换为整型,null或空串按0处理,解析异常返回0</p>
			 * 
			 * @param temp 值
			 * @param def 默认值（未使用）
			 * @return 整型值
			 */
			public static int parseIntOrDefault(String temp, int def) {
				int i = 0;
				try {
					if (temp == null || temp.trim().equals("")) {
						i = Integer.parseInt("0");
					} else {
						i = Integer.parseInt(temp);
					}
				} catch (NumberFormatException e) {
				}
				return i;
			}
			
			/**
			 * <p>将字符串转换为浮点,null或空串按0处理,解析异常返回0</p>
			 * 
			 * @param temp 值
			 * @param def 默认值（未使用）
			 * @return 浮点型值
			 */
			public static float parseFloatOrDefault(String temp, float def) {
				float f = 0;
				try {
					if (temp == null || temp.trim().equals("")) {
						f = Float.parseFloat("0");
					} else {
						f = Float.parseFloat(temp);
					}
				} catch (NumberFormatException e) {
				}
				return f;
			}

}
