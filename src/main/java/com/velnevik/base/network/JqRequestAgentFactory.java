/*
 * Builds JqRequestAgent instances. Plain agents use the base connector. The certificate variants
 * read a key store from a file or from a caller's stream on the first request and build a TLS
 * SSLContext from it. They install that context on the connector returned by
 * JqOkHttpConnector.getInstance(), the same call every agent uses for its connector. Each
 * certificate overload passes its own source to getCertifiedRequestAgent and sets the other source
 * to null.
 */
package com.velnevik.base.network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JqRequestAgentFactory {

	/** 获取请求连接的代理器。 */
	public static JqRequestAgent getHttpRequestAgent(Context context) {
		return new JqRequestAgent(context);
	}
	
	/** 获取请求连接的代理器。 */
	public static JqRequestAgent getHttpRequestAgent(Context context, JqRequestCallback callback) {
		return new JqRequestAgent(context, callback);
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context) {
		return new JqRequestAgent(context) {
			@Override
			protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
				return JqOkHttpConnector.getInstance();
			}
		};
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback) {
		return new JqRequestAgent(context, callback) {
			@Override
			protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
				return JqOkHttpConnector.getInstance();
			}
		};
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context, File certificateFile, char[] passwd) {
		return getHttpsRequestAgent(context, null, certificateFile, passwd);
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback, File certificateFile, char[] passwd) {
		return getCertifiedRequestAgent(context, callback, certificateFile, null, passwd);
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context, InputStream inputStreamCertificate, char[] passwd) {
		return getHttpsRequestAgent(context, null, inputStreamCertificate, passwd);
	}
	
	public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback, InputStream inputStreamCertificate, char[] passwd) {
		return getCertifiedRequestAgent(context, callback, null, inputStreamCertificate, passwd);
	}
	
	/** 第一次请求时读入证书（文件或输入流），交给连接使用 */
	private static JqRequestAgent getCertifiedRequestAgent(Context context, JqRequestCallback callback, final File certificateFile,
			final InputStream inputStreamCertificate, final char[] passwd) {
		return new JqRequestAgent(context, callback) {
			// Cached per agent: the key store is loaded only while this is null, so a load that
			// returns null is tried again on the next request.
			private SSLContext sslContext;
			@Override
			protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
				if (sslContext == null) {
					// A file stream is opened and closed here, but a caller's stream is left open.
					// With neither source, in is null and KeyStore.load(null, passwd) creates an
					// empty key store.
					InputStream in = certificateFile != null ? new FileInputStream(certificateFile) : inputStreamCertificate;
					try {
						sslContext = setCertificates(passwd, in);
					} finally {
						if (certificateFile != null) {
							in.close();
						}
					}
				}
				return JqOkHttpConnector.getInstance();
			}
		};
	}
	
	@SuppressWarnings("resource")
	private static SSLContext setCertificates(char[] passwd, InputStream inputStream) throws UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException {
		SSLContext sslContext = null;
		
		KeyStore client = null;
		try {
			client = KeyStore.getInstance(KeyStore.getDefaultType());
			client.load(inputStream, passwd);
		
			sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(client);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(client, passwd);
			sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
			// The first trust manager is cast to X509TrustManager and given to the connector along
			// with the context.
			JqOkHttpConnector.getInstance().setSslContext(sslContext, (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sslContext;
	}
}
