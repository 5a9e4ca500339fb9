package si.taltanex.flightchecker.process;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import si.taltanex.flightchecker.resource.Resource;

/**
 * A thread that talks to the backend over SSL: it opens the socket and sends one command, the
 * subclass then streams its data.
 */
public abstract class ClientWorker extends Thread {

	protected Socket m_socket;

	/**
	 * Opens an SSL socket to the backend host named in server.properties, trusting and presenting
	 * the keys of the keystore it names.
	 */
	protected Socket createSslSocket(int port) throws IOException, CertificateException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, UnrecoverableKeyException {
		return createSslContext().getSocketFactory().createSocket(Resource.getInstance().getDb("server.host"), port);
	}

	/**
	 * The SSL context with the key and trust managers of the keystore named in server.properties;
	 * the backend uses the same keystore.
	 */
	public static SSLContext createSslContext() throws IOException, CertificateException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, UnrecoverableKeyException {
		char[] password = Resource.getInstance().getDb("keystore.password").toCharArray();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream ins = ClientWorker.class.getClassLoader()
				.getResourceAsStream(Resource.getInstance().getDb("keystore.name"))) {
			keyStore.load(ins, password);
		}

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
		return context;
	}

	/**
	 * Sends the command unbuffered, so the backend reads exactly it before the data stream that
	 * follows.
	 */
	protected void sendCommand(String command) throws IOException {
		DataOutputStream out = new DataOutputStream(m_socket.getOutputStream());
		out.writeUTF(command);
		out.flush();
	}
}
