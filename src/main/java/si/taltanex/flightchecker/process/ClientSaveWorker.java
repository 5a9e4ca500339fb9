/*
 * Sends the most recent flight results, at most Resource.QUEUE_SIZE of them, to the server over an
 * SSL socket. It writes the SAVE_FLIGHT_RESULTS command followed by one gzip-compressed serialized
 * list. Failures are printed and not rethrown.
 */
package si.taltanex.flightchecker.process;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.resource.Resource;

public class ClientSaveWorker extends ClientWorker {


	/**
	 * The caller's list, read by index from its end.
	 */
	List<MultiCityFlightData> m_list;

	public ClientSaveWorker(List<MultiCityFlightData> list) {

		m_list = list;

	}

	@Override
	public void run() {

		try {

			m_socket = createSslSocket(Resource.SERVER_PORT);


			sendCommand(Resource.SAVE_FLIGHT_RESULTS);


			GZIPOutputStream gzipOS = new GZIPOutputStream(m_socket.getOutputStream());

			ObjectOutputStream output = new ObjectOutputStream(gzipOS);

			try {

				List<MultiCityFlightData> dataList = new ArrayList<MultiCityFlightData>();

				// send at most the Resource.QUEUE_SIZE last entries, newest first
				for(int i = m_list.size() - 1; i > (m_list.size() > Resource.QUEUE_SIZE ? (m_list.size() - Resource.QUEUE_SIZE - 1) : -1); i--) {

					dataList.add(m_list.get(i));
				}

				output.writeObject(dataList);

			} catch (Exception e){
				e.printStackTrace();
			} finally {

				// Closing the object stream also finishes the gzip stream beneath it, so the
				// server gets the complete data before the socket closes.
				output.close();

				gzipOS.close();

				m_socket.close();

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}

	}

}
