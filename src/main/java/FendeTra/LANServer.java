/*
 * A UDP server, held as one shared instance, passes incoming datagrams to registered device
 * connections matched by sender address and port, and queues outgoing datagrams for its own sender
 * thread. startServer opens a DatagramSocket on s_LocalPort and starts three threads: a sender
 * that drains the packet queue, a receiver that blocks on receive and hands each packet to its
 * connection, and a checker that calls checkClient on every registered connection about every two
 * seconds. The three loops run while m_StopServer is false and coordinate through s_SyncServer,
 * whose notifyAll wakes them for a newly queued packet or for shutdown. stopServer sets the flag,
 * wakes the waiters, joins the threads with timeouts and closes the socket.
 */
package FendeTra;

import ValdeRel.RXTX_Connection_LANDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LANServer 
{
	//<editor-fold defaultstate="collapsed" desc="DATAMEMBERS">
	public static String s_ServerComputerName = "";
	/**
	 * Port used by the next start; startServer(int) replaces it with any non-negative port it is
	 * given.
	 */
	public static int s_LocalPort = 15130;
	
	private DatagramSocket m_DatagramSocket;	
	private final Object m_SyncSendMessage = new Object();
	/**
	 * Starts true, so a new instance is stopped until startServer clears it; all three thread
	 * loops exit once it is set again.
	 */
	private boolean m_StopServer;
	
	/**
	 * Registered connections, guarded by m_SyncConnections; a connection is added only once, as
	 * judged by contains.
	 */
	private ArrayList<RXTX_Connection_LANDevice> m_RXTX_Connection_LANDevices;
	private final Object m_SyncConnections = new Object();

	/**
	 * Outgoing packets in FIFO order, guarded by s_SyncServer; only the sender thread removes
	 * them.
	 */
	private ArrayList<DatagramPacket> m_Send_DatagramPackets;
	private Runnable m_Send_Runnable;
	private Thread m_SendThread;
	/**
	 * Set on every pass of the sender loop and cleared when the loop ends or stopServer runs;
	 * isStarted needs this and m_Receive_Started both true.
	 */
	private boolean m_Send_Started;
	
	private Runnable m_RunnableReceive;
	private Runnable m_RunnableCheckClients;
	
	/**
	 * Milliseconds between client checks, also used as the sender's idle wait, so an idle sender
	 * wakes at least this often to see a stop.
	 */
	public static final int s_CheckClients_Sleep = 2000;

	private Thread m_ReceiveThread;
	private boolean m_Receive_Started;
	
	private Thread m_CheckThread;

	/**
	 * Static monitor for the socket, the send queue and every wait/notifyAll between the threads.
	 */
	private static final Object s_SyncServer = new Object();
	/**
	 * Built when the class loads, so the constructor's host name lookup runs then; the static
	 * methods all act on this instance.
	 */
	public static LANServer s_SelfReference = new LANServer();
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
	//<editor-fold defaultstate="collapsed" desc="LANServer()">
	public LANServer()
	{
		initMembers();		
		initRunnableSend();
		initRunnableReceive();
		initRunnableCheckClients();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="initMembers">
	private void initMembers()
	{
		m_Send_DatagramPackets = new ArrayList<DatagramPacket>();
		m_StopServer = true;
		m_SendThread = null;
		m_Send_Started = false;
		m_ReceiveThread = null;
		m_Receive_Started = false;
		m_CheckThread = null;
		
		try
		{
			// Looked up once per construction; any failure leaves the name empty instead of
			// throwing.
			s_ServerComputerName = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception ex)
		{
			s_ServerComputerName = "";
		}
		
		m_RXTX_Connection_LANDevices = new ArrayList<RXTX_Connection_LANDevice>();
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="STATIC -> CLOSE">
	public static void close()
	{
		if(s_SelfReference == null)
			return;
		s_SelfReference.closeInstance();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="- INSTANCE -> CLOSE INSTANCE">
	public void closeInstance()
	{
		stopServer();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="LANDEVICES LIST">
	//<editor-fold defaultstate="collapsed" desc="addRXTX_Connection_LANDevice">
	public void addRXTX_Connection_LANDevice(RXTX_Connection_LANDevice p_RXTX_Connection_LANDevice)
	{
		if(p_RXTX_Connection_LANDevice == null)
			return;
		synchronized(m_SyncConnections)
		{
			// Duplicates are ignored silently, so calling this again for a registered connection
			// has no effect.
			if(m_RXTX_Connection_LANDevices.contains(p_RXTX_Connection_LANDevice))
				return;
			m_RXTX_Connection_LANDevices.add(p_RXTX_Connection_LANDevice);
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="removeRXTX_Connection_LANDevice">
	public void removeRXTX_Connection_LANDevice(RXTX_Connection_LANDevice p_RXTX_Connection_LANDevice)
	{
		if(p_RXTX_Connection_LANDevice == null)
			return;
		synchronized(m_SyncConnections)
		{
			m_RXTX_Connection_LANDevices.remove(p_RXTX_Connection_LANDevice);
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="containsRXTX_Connection_LANDevice">
	public boolean containsRXTX_Connection_LANDevice(RXTX_Connection_LANDevice p_RXTX_Connection_LANDevice)
	{
		boolean boolContains = false;
		if(p_RXTX_Connection_LANDevice == null)
			return boolContains;
		synchronized(m_SyncConnections)
		{
			boolContains = m_RXTX_Connection_LANDevices.contains(p_RXTX_Connection_LANDevice);
		}
		return boolContains;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="getRXTX_Connection_LANDevice">
	public RXTX_Connection_LANDevice getRXTX_Connection_LANDevice(InetAddress p_ClientInetAddress, int p_ClientPort)
	{
		if(p_ClientInetAddress == null)
			return null;
		RXTX_Connection_LANDevice o_RXTX_Connection_LANDevice;
		synchronized(m_SyncConnections)
		{
			for(int intConnection = 0; intConnection < m_RXTX_Connection_LANDevices.size(); intConnection++)
			{
				o_RXTX_Connection_LANDevice = m_RXTX_Connection_LANDevices.get(intConnection);
				if(o_RXTX_Connection_LANDevice == null)
					continue;
				
				// Both address and port must match; the first match in list order wins, and null
				// entries are skipped.
				if(p_ClientInetAddress.equals(o_RXTX_Connection_LANDevice.getInetAddress()))
					if(p_ClientPort == o_RXTX_Connection_LANDevice.getPort())
						return o_RXTX_Connection_LANDevice;
			}
		}
		return null;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="getRXTX_Connection_LANDevice_Count">
	public int getRXTX_Connection_LANDevice_Count()
	{
		// Read without m_SyncConnections, so a caller looping by index must allow
		// getRXTX_Connection_LANDevice(int) to return null if the list shrinks meanwhile.
		return m_RXTX_Connection_LANDevices.size();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="getRXTX_Connection_LANDevice">
	public RXTX_Connection_LANDevice getRXTX_Connection_LANDevice(int p_Index)
	{
		if(p_Index < 0)
			return null;
		synchronized(m_SyncConnections)
		{
			// An index past the end gives null rather than an exception, which keeps the checker's
			// loop safe when a connection is removed during a pass.
			if(p_Index >= m_RXTX_Connection_LANDevices.size())
				return null;
			return m_RXTX_Connection_LANDevices.get(p_Index);
		}
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="RUNNABLE -> CHECK">
	//<editor-fold defaultstate="collapsed" desc="initRunnableCheckClients">
	private void initRunnableCheckClients()
	{
		m_RunnableCheckClients = new Runnable()
		{
			@Override
			public void run()
			{
				// Time of the last check, compared against the interval so early wakeups do not
				// trigger an extra check.
				long longStartWait = System.nanoTime();
				//<editor-fold defaultstate="collapsed" desc="while(!m_StopServer)">
				int intClient;
				while(!m_StopServer)
				{
					synchronized(s_SyncServer)
					{
						try
						{
							// notifyAll from a queued send or a stop ends this wait early; for
							// example, a wakeup after 500 ms finds 500 ms < 2000 ms and waits
							// again, so the next check runs after about 2500 ms, never sooner than
							// 2000.
							s_SyncServer.wait(s_CheckClients_Sleep);
						}
						catch(Exception ex)
						{
						}
						// A null or closed socket means the server went down, so the checker ends.
						if(m_DatagramSocket == null)
							break;
						if(m_DatagramSocket.isClosed())
							break;
						if(System.nanoTime() - longStartWait < s_CheckClients_Sleep * 1000000L)
							//Continue to wait until 2 s have passed since the last check
							continue;
					}
					if(m_StopServer)
						break;
					// checkClient runs outside s_SyncServer, so a slow check does not hold up the
					// sender or the receiver.
					for(intClient = 0; intClient < getRXTX_Connection_LANDevice_Count(); intClient++)
					{
						RXTX_Connection_LANDevice o_RXTX_Connection_LANDevice = getRXTX_Connection_LANDevice(intClient);
						if(o_RXTX_Connection_LANDevice == null)
							continue;
						o_RXTX_Connection_LANDevice.checkClient();
					}
					longStartWait = System.nanoTime();
				}
				//</editor-fold>
			}
		};
	}
	//</editor-fold>
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="COM -> RECEIVE -> RUNNABLE">
	//<editor-fold defaultstate="collapsed" desc="initRunnableReceive">
	private void initRunnableReceive()
	{
		m_RunnableReceive = new Runnable()
		{
			@Override
			public void run()
			{
				// One 512-byte buffer is reused for every packet: longer datagrams are truncated,
				// and the next receive overwrites the data, so eventLANDataReceived must use it
				// before returning.
				byte[] o_BytesReceived = new byte[512];

				//<editor-fold defaultstate="collapsed" desc="while(!m_StopServer)">
				while(!m_StopServer)
				{
					synchronized(s_SyncServer)
					{
						if(m_DatagramSocket == null)
						{
							// Setting the flag and continuing ends the loop on the next condition
							// test.
							m_StopServer = true;
							continue;
						}
						if(m_DatagramSocket.isClosed())
						{
							m_StopServer = true;
							continue;
						}
					}
					DatagramPacket o_DatagramPacket = new DatagramPacket(o_BytesReceived, o_BytesReceived.length);
					try
					{
						// Set before every receive, so isStarted turns true only after the
						// receiver has reached its first blocking call.
						m_Receive_Started = true;
						// No timeout is set in startServer, so this blocks until a packet arrives
						// or the socket is closed; closeDatagramSocket relies on that close to
						// unblock it.
						m_DatagramSocket.receive(o_DatagramPacket);
					}
					catch(SocketTimeoutException e_SocketTimeoutException)
					{
						o_DatagramPacket = null;
						continue;
					}
					catch(Exception ex)
					{
						// Any failure other than a timeout stops the whole server, not just this
						// thread. The socket is closed as well, so the server no longer reports
						// connected and can be started again on the same port.
						m_StopServer = true;
						o_DatagramPacket = null;
						synchronized(s_SyncServer)
						{
							if(m_DatagramSocket != null)
								m_DatagramSocket.close();
							m_DatagramSocket = null;
							s_SyncServer.notifyAll();
						}
					}
					if(o_DatagramPacket == null)
						continue;
					
					InetAddress o_ClientInetAddress = o_DatagramPacket.getAddress();
					int intClientPort = o_DatagramPacket.getPort();

					// Datagrams from an address and port not registered are dropped.
					RXTX_Connection_LANDevice o_RXTX_Connection_LANDevice = getRXTX_Connection_LANDevice(o_ClientInetAddress, intClientPort);
					if(o_RXTX_Connection_LANDevice == null)
						continue;
					
					o_RXTX_Connection_LANDevice.eventLANDataReceived(o_DatagramPacket);
				}
				//</editor-fold>
				
				m_Receive_Started = false;
			}
		};
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="SEND MESSAGE">
	//<editor-fold defaultstate="collapsed" desc="sendMessage">
	public static boolean sendMessage(RXTX_Connection_LANDevice p_RXTX_Connection_LANDevice, byte[] p_MessageBytes, int p_MessageLength)
	{
		//<editor-fold defaultstate="collapsed" desc="if(p_RXTX_Connection_LANDevice == null)">
		if(p_RXTX_Connection_LANDevice == null)
		{
			return false;
		}
		// Only registered connections may send; unknown ones get false before any socket work.
		if(!s_SelfReference.containsRXTX_Connection_LANDevice(p_RXTX_Connection_LANDevice))
		{
			return false;
		}
		//</editor-fold>

		//<editor-fold defaultstate="collapsed" desc="if(p_MessageBytes == null || p_MessageLength <= 0)">
		if(p_MessageBytes == null || p_MessageLength <= 0)
		{
			return false;
		}
		else if(p_MessageBytes.length < p_MessageLength)
		{
			// Rejects a length beyond the array; a length equal to the array length is allowed.
			return false;
		}
		//</editor-fold>
		
		InetAddress o_InetAddress = p_RXTX_Connection_LANDevice.getInetAddress();
		int intPort = p_RXTX_Connection_LANDevice.getPort();
		
		if(o_InetAddress == null)
			return false;

		// Early check only; addDatagramPacketToSend checks the socket again under the lock, since
		// it can close in between.
		DatagramSocket o_DatagramSocket = s_SelfReference.getDatagramSocket();
		if(o_DatagramSocket == null)
		{
			return false;
		}
		if(o_DatagramSocket.isClosed())
		{
			return false;
		}
		
		//<editor-fold defaultstate="collapsed" desc="Create DatagramPacket">
		byte[] o_DataBytes = new byte[p_MessageLength];
		// Copies only the first p_MessageLength bytes, so the caller may reuse its buffer at once;
		// a 100-byte array with length 20 gives a 20-byte packet.
		System.arraycopy(p_MessageBytes, 0, o_DataBytes, 0, o_DataBytes.length);
		DatagramPacket o_DatagramPacket = new DatagramPacket(
			o_DataBytes, 
			o_DataBytes.length,
			o_InetAddress,
			intPort);
		//</editor-fold>

		return s_SelfReference.addDatagramPacketToSend(o_DatagramPacket);
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="addDatagramPacketToSend">
	private boolean addDatagramPacketToSend(DatagramPacket p_DatagramPacket)
	{
		if(p_DatagramPacket == null)
			return false;
		synchronized(s_SyncServer)
		{
			if(m_StopServer)
				return false;
			if(m_DatagramSocket == null)
				return false;
			if(m_DatagramSocket.isClosed())
				return false;

			m_Send_DatagramPackets.add(p_DatagramPacket);
			// Wakes the sender; the checker wakes too but, per its elapsed time check, waits
			// again.
			s_SyncServer.notifyAll();
			return true;
		}
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="COM -> SEND -> RUNNABLE">
	//<editor-fold defaultstate="collapsed" desc="initRunnableSend">
	private void initRunnableSend()
	{
		m_Send_Runnable = new Runnable()
		{
			@Override
			public void run()
			{
				while(!m_StopServer)
				{
					m_Send_Started = true;
					synchronized(s_SyncServer)
					{
						// Waits only when the queue is empty, so queued packets go out without
						// delay.
						if(m_Send_DatagramPackets.size() <= 0)
						{
							try
							{
								s_SyncServer.wait(s_CheckClients_Sleep);
							}
							catch(Exception ex)
							{
							}
							// A socket that is null or closed ends the loop, and the queue is
							// cleared after it.
							if(m_DatagramSocket == null)
								break;
							if(m_DatagramSocket.isClosed())
								break;
						}
				
						//<editor-fold defaultstate="collapsed" desc="if(m_StopServer)">
						if(m_StopServer)
						{
							try
							{
								for(int intMessage = 0; intMessage < m_Send_DatagramPackets.size(); intMessage++)
								{
									DatagramPacket o_DatagramPacket = m_Send_DatagramPackets.get(intMessage);
									m_DatagramSocket.send(o_DatagramPacket);
								}
							}
							catch(Exception ex)
							{
							}
							m_Send_DatagramPackets.clear();
							continue;
						}
						//</editor-fold>
				
						if(m_Send_DatagramPackets.size() <= 0)
							continue;
					}
				
					DatagramPacket o_DatagramPacket = null;

					synchronized(s_SyncServer)
					{
						if(m_Send_DatagramPackets.size() > 0)
						{
							// Sends one packet per pass, taken from the head, so order is kept.
							o_DatagramPacket = m_Send_DatagramPackets.get(0);

							try
							{
								m_DatagramSocket.send(o_DatagramPacket);
							}
							catch(Exception ex)
							{
								System.out.println("LANServer sendDatagramm to: " + o_DatagramPacket.getAddress() + " Error:");
								System.out.println("     " + ex.getMessage());
							}
							// The packet is removed even after a failed send, so a failing packet
							// is never retried and cannot block the queue.
							m_Send_DatagramPackets.remove(0);
						}
					}
				}
				m_Send_Started = false;
				synchronized(s_SyncServer)
				{
					m_Send_DatagramPackets.clear();
				}
			}
		};
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="START SERVER">
	//<editor-fold defaultstate="collapsed" desc="startServer">
	public static boolean startServer(int p_ServerPort)
	{
		if(s_SelfReference == null)
			return false;
		
		// On the current port it starts only a stopped server: with the server running,
		// startServer(15130) returns false and changes nothing.
		if(s_LocalPort == p_ServerPort)
		{
			if(s_SelfReference.getDatagramSocket() == null)
			{
				s_SelfReference.startServer();
				if(s_SelfReference.getDatagramSocket() == null)
				{
					return false;
				}
				return true;
			}
			return false;
		}
			
		// A negative port keeps s_LocalPort, yet the server is still restarted on that port, as a
		// differing value passed the check above.
		if(p_ServerPort >= 0)
			s_LocalPort = p_ServerPort;

		//Close Server
		s_SelfReference.stopServer();

		s_SelfReference.startServer();
		// Success is judged only by whether a socket now exists.
		if(s_SelfReference.getDatagramSocket() == null)
		{
			return false;
		}
		return true;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="startServer">
	public void startServer()
	{
		// Ignored while running, so a second call cannot open another socket or start duplicate
		// threads.
		if(!m_StopServer)
			return;
		
		// Cleared before the threads exist so their loops run at once; reset to true if the socket
		// cannot be opened.
		m_StopServer = false;
		synchronized(s_SyncServer)
		{
			try
			{
				m_DatagramSocket = new DatagramSocket(s_LocalPort);
				try
				{
					// Buffer size failures are ignored; the socket stays usable with the system's
					// defaults.
					m_DatagramSocket.setSendBufferSize(65024);
					m_DatagramSocket.setReceiveBufferSize(65024);
				}
				catch(Exception ex)
				{
				}
			}
			catch(Exception ex)
			{
				m_DatagramSocket = null;
				m_StopServer = true;
				return;
			}
		}
		
		// Threads start only after the socket is open, since each loop ends when it sees no
		// socket.
		m_SendThread = new Thread(m_Send_Runnable);
		m_SendThread.start();
		
		m_ReceiveThread = new Thread(m_RunnableReceive);
		m_ReceiveThread.start();
		
		m_CheckThread = new Thread(m_RunnableCheckClients);
		m_CheckThread.start();
	}
	//</editor-fold>	
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="STOP SERVER">
	//<editor-fold defaultstate="collapsed" desc="stopServer">
	public void stopServer()
	{
		m_StopServer = true;
		synchronized(s_SyncServer)
		{
			// Cleared at once so isStarted reports false before the threads have actually ended.
			m_Send_Started = false;
			m_Receive_Started = false;
			s_SyncServer.notifyAll();	
		}
		closeDatagramSocket();
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="closeDatagramSocket">
	private void closeDatagramSocket()
	{
		synchronized(s_SyncServer)
		{
			m_StopServer = true;
			s_SyncServer.notifyAll();	
		}
		
		try
		{
			// The sender and the checker are joined, up to 2000 ms each, before the socket closes,
			// so the sender can still flush queued packets.
			if(m_SendThread != null)
				m_SendThread.join(2000);
			if(m_CheckThread != null)
				m_CheckThread.join(2000);
		}
		catch(Exception ex)
		{
		}
		m_SendThread = null;
		m_CheckThread = null;

		synchronized(s_SyncServer)
		{
			try
			{
				if(m_DatagramSocket != null)
					m_DatagramSocket.close();
			}
			catch(Exception ex)
			{
			}
			m_DatagramSocket = null;
		}

		//Close receive thread
		try
		{
			// The receiver is joined only after the socket is closed, because only that close
			// frees it from its blocking receive.
			if(m_ReceiveThread != null)
				m_ReceiveThread.join(2000);
		}
		catch(Exception ex)
		{
		}
		m_ReceiveThread = null;
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="- INSTANCE -> GETTERS">
	//<editor-fold defaultstate="collapsed" desc="getSendStarted">
	public boolean getSendStarted()
	{
		return m_Send_Started;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="getReceiveStarted">
	public boolean getReceiveStarted()
	{
		return m_Receive_Started;
	}
	//</editor-fold>
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="STATIC -> GETTERS">
	//<editor-fold defaultstate="collapsed" desc="isStarted">
	public static boolean isStarted()
	{
		if(s_SelfReference == null)
			return false;
		// Only the sender and receiver flags count; the checker's state is not part of this test.
		if(!s_SelfReference.getSendStarted())
			return false;
		if(!s_SelfReference.getReceiveStarted())
			return false;
		return true;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="getConnected">
	public static boolean getConnected()
	{
		if(s_SelfReference == null)
			return false;
		// Connected means only that a socket object exists, whether or not the threads are
		// running.
		if(s_SelfReference.getDatagramSocket() == null)
			return false;
		return true;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="getComputerName">
	public String getComputerName()
	{
		return s_ServerComputerName;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="getDatagramSocket">
	public DatagramSocket getDatagramSocket()
	{
		return m_DatagramSocket;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="getSyncSendMessage">
	public Object getSyncSendMessage()
	{
		return m_SyncSendMessage;
	}
	//</editor-fold>
	//</editor-fold>	
}
