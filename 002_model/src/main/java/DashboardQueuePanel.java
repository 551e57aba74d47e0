import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import model.ReplServer;

import monitor.BorderLine;
import monitor.MonitorPanelModificationInterface;
import monitor.QApplyInstanceMonitorPanel;
import monitor.QCaptureInstanceMonitorPanel;
import monitor.QMonitorPanel;
import monitor.ReplInstanceMonitorPanel;
import monitor.RetryableConnection;
import monitor.SegmentBar;

import utils.CommonConstants;
import utils.RotatedJLabel;

/**
 * This is a junction box for managing P2P and Unidirectional queue displays on the Dashboard window.
 *
 */
public class DashboardQueuePanel extends JPanel implements MonitorPanelModificationInterface
{
/**
 * Filled by whichever display method runs. Element 0 stands for the whole array in save keys and
 * layout queries.
 */
protected QApplyInstanceMonitorPanel[] qApplyPanels = null;
protected QCaptureInstanceMonitorPanel[] qCapturePanels = null;
protected JSplitPane graphSplitPane = null;
protected boolean showingLocalQueues = false;
protected boolean allowQueueActions = true;

	/**
	 * allowQueueActions is passed to each monitor panel when it is built, so changing the field
	 * later does not reach panels already built.
	 */
	public DashboardQueuePanel(boolean allowQueueActions)
	{
		this.setLayout(new BorderLayout());
		this.allowQueueActions = allowQueueActions;
	}
	
	// ----------- Set up our queues in a ReplServer type configuration --------------
	public void displayLocalQueues(ReplServer replServer, Vector sendQs, Vector recvQs, RetryableConnection rConnCapture, RetryableConnection rConnApply)
	{
		// Build the queue reporting panels then add them to whatever container we become e.g. Dashboard Window
		Container p = null;
		int numPanels = 0;
		if (replServer.isCapturePresent() && sendQs != null)
		{
			this.qCapturePanels = new QCaptureInstanceMonitorPanel[1];
			this.qCapturePanels[0] = this.buildQCapPanel(replServer, sendQs, rConnCapture, true, true);
			numPanels += 1;
		}

		if (replServer.isApplyPresent() && recvQs != null)
		{
			this.qApplyPanels = new QApplyInstanceMonitorPanel[1];
			// Only the local view starts the apply panel in horizontal layout with average and
			// legend shown.
			this.qApplyPanels[0] = this.buildQAppPanel(replServer, recvQs, rConnApply, true, true, true);
			numPanels += 1;
		}
		
		// With one panel, the one array filled above supplies it; with none, nothing is shown.
		if (numPanels == 1)
		{
			// We only need a single panel
			p = (this.qCapturePanels != null ? this.qCapturePanels[0] : this.qApplyPanels[0]);
		}
		else if (numPanels == 2)
		{
			// We have two panels
			this.graphSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			// Capture sits on the left and apply on the right. Only this view creates
			// graphSplitPane, so only it saves and restores a divider position.
			this.graphSplitPane.add(this.qCapturePanels[0]);
			this.graphSplitPane.add(this.qApplyPanels[0]);
			p = this.graphSplitPane;
		}
		
		// Add the panel to ourselves
		this.showingLocalQueues = true;
		// "Center" is the BorderLayout region set in the constructor, so the queue view fills this
		// panel.
		if (p != null)
			this.add("Center", p);
	}

	
	// ------------- Set up our queues in the unidirectional configuration ------------------
	
	// in a unidirectional set up we need this:
	// +-------------------------------------------------------------------------+
	// |                                      |                                  |
	// |  Server 1                            |  Server 2                        |
	// |                                      |                                  |
	// |  +---------+    +---------+    +---------+     +---------+              |
	// |  |         |    |         |    |         |     |         |              |
	// |  |  QCap   |--- |  Send  ---->  Recv  ----- -- QApp    |              |
	// |  |         |    |         |    |         |     |         |              |
	// |  |         |    |         |    |         |     |         |              |
	// |  +---------+    +---------+    +---------+     +---------+              |
	// |                                      |                                  |
	// +-------------------------------------------------------------------------+
	 /** 
	  * @param panelWidth the width in pixels of the entire panel on which the panels are 
	  * going to be displayed
	  */
	public void displayUnidirectionalQueues(ReplServer sourceReplServer, String sendQ, RetryableConnection rConnCapture,
															ReplServer targetReplServer, String recvQ, RetryableConnection rConnApply,
															int panelWidth)
	{
		//---------------- Build fully qualified pairs of Capture & Queues -----------------------
		JPanel server1OuterPanel = new JPanel(new BorderLayout());
		JPanel server2OuterPanel = new JPanel(new BorderLayout());
		
		//---------------- Grab the QCapture queue panel and give it a server label --------------
		this.qCapturePanels = new QCaptureInstanceMonitorPanel[1];
		this.qCapturePanels[0] = this.buildQCapPanel(sourceReplServer, sendQ, rConnCapture, true, false);
		JLabel capLabel = buildServerLabel(sourceReplServer);
		
		//---------------- Grab the QApply queue panel and give it a server label --------------
		this.qApplyPanels = new QApplyInstanceMonitorPanel[1];
		this.qApplyPanels[0] = this.buildQAppPanel(targetReplServer, recvQ, rConnApply, true, false, false);
		JLabel appLabel = buildServerLabel(targetReplServer);
		
		//---------------- Build the directional arrows ---------------------------
		JLabel arrowLabel1 = new JLabel(CommonConstants.ArrowLtoR_1);
		arrowLabel1.setBackground(Color.black);
		// arrowLabel1 sits on the east edge of server 1 and arrowLabel2 on the west edge of server
		// 2, so the two halves meet at the column boundary. The 5 pixel padding is on each outer
		// side.
		arrowLabel1.setBorder(new EmptyBorder(0,5,0,0));
		JLabel arrowLabel2 = new JLabel(CommonConstants.ArrowLtoR_2);
		arrowLabel2.setBackground(Color.black);
		arrowLabel2.setBorder(new EmptyBorder(0,0,0,5));

		
		//--------------------------------------------------------------
		// Build the server panel holders
		//--------------------------------------------------------------
		server1OuterPanel.add(capLabel, BorderLayout.NORTH);
		server1OuterPanel.add(this.qCapturePanels[0], BorderLayout.CENTER);
		server1OuterPanel.add(arrowLabel1, BorderLayout.EAST);
		server1OuterPanel.setBackground(Color.black);

		server2OuterPanel.add(appLabel, BorderLayout.NORTH);
		server2OuterPanel.add(this.qApplyPanels[0], BorderLayout.CENTER);
		server2OuterPanel.add(arrowLabel2, BorderLayout.WEST);
		server2OuterPanel.setBackground(Color.black);
		
		// Cleared so isShowingLocalQueues reports a two-server view.
		this.showingLocalQueues = false;

		//----------------- Get ourselves sorted in a grid ---------------------------
		JPanel p = new JPanel(new GridLayout(1, 2));
		p.add(server1OuterPanel);
		p.add(server2OuterPanel);
		this.add("Center", p);
	}
	
	// ------------- Set up the capture side alone, for an XML publication ------------------
	public void displayPubQueue(ReplServer sourceReplServer, String sendQ, RetryableConnection rConnCapture)
	{
		JPanel server1OuterPanel = new JPanel(new BorderLayout());
		this.qCapturePanels = new QCaptureInstanceMonitorPanel[1];
		this.qCapturePanels[0] = this.buildQCapPanel(sourceReplServer, sendQ, rConnCapture, true, false);
		server1OuterPanel.add(buildServerLabel(sourceReplServer), BorderLayout.NORTH);
		server1OuterPanel.add(this.qCapturePanels[0], BorderLayout.CENTER);
		server1OuterPanel.setBackground(Color.black);
		this.showingLocalQueues = false;
		this.add("Center", server1OuterPanel);
	}

	/**
	 * The server name heading one side of a view: yellow on black, two points larger than the
	 * default font and bold, so a 12 point default becomes 14 point bold.
	 */
	private JLabel buildServerLabel(ReplServer replServer)
	{
		JLabel label = new JLabel(replServer.getQualifiedName(), SwingConstants.CENTER);
		label.setBackground(Color.black);
		label.setForeground(Color.yellow);
		label.setOpaque(true);
		Font origFont = label.getFont();
		label.setFont(origFont.deriveFont((float)(origFont.getSize() + 2.0)).deriveFont(Font.BOLD));
		label.setBorder(new EmptyBorder(0,0,5,0));
		return label;
	}

	public void displayP2PServers(Vector dashboardQueuePanelServerInfos)
	{
		// Only a count of exactly two takes the paired layout. Any other count, one included, goes
		// to the grid built by display3NodeP2P.
		if (dashboardQueuePanelServerInfos.size() == 2)
		{
			// we have exacty two servers
			DashboardQueuePanelServerInfo serverInfo1 = (DashboardQueuePanelServerInfo)dashboardQueuePanelServerInfos.elementAt(0);
			DashboardQueuePanelServerInfo serverInfo2 = (DashboardQueuePanelServerInfo)dashboardQueuePanelServerInfos.elementAt(1);
			this.displayTwoPairQueues(
					serverInfo1.server, serverInfo1.vSendQ, serverInfo1.vRecvQ, serverInfo1.rConnQCapture, serverInfo1.rConnQApply,
					serverInfo2.server, serverInfo2.vSendQ, serverInfo2.vRecvQ, serverInfo2.rConnQCapture, serverInfo2.rConnQApply);
		}
		else
		{
			// we have three or more servers
			this.display3NodeP2P(dashboardQueuePanelServerInfos);
		}
	}

	
	// ------------- Set up our queues in the P2P configuration ------------------
	// in a P2P set up we need this:
	// +-------------------------------------------------------------------------+
	// |                                      |                                  |
	// |  Server 1                            |  Server 2                        |
	// |                                      |                                  |
	// |  +---------+                         |                                  |
	// |  |         |    +---------+    +---------+     +---------+              |
	// |  |  QCap   |--- |  Send  ---->  Recv  ----- -- QApp    |              |
	// |  |         |    |         |    |         |     |         |              |
	// |  |         |    |         |    |         |     |         |              |
	// |  +---------+    +---------+    +---------+     +---------+              |
	// |                                      |                                  |
	// |                                      |                                  |
	// |                 +---------+    +---------+     +---------+              |
	// |                 |         |    |         |     |         |              |
	// |  QApp    ----- -- Recv   <--- Send    <---   --| QCap    |              |
	// |                 |         |    |         |     |         |              |
	// |                 |         |    |         |     |         |              |
	// |                 +---------+    +---------+     +---------+              |
	// |                                      |                                  |
	// +-------------------------------------------------------------------------+
	private void displayTwoPairQueues(ReplServer replServer1, Vector sendQs1, Vector recvQs1, RetryableConnection rConnCapture1, RetryableConnection rConnApply1,
			ReplServer replServer2, Vector sendQs2, Vector recvQs2, RetryableConnection rConnCapture2, RetryableConnection rConnApply2)
	{
		// ---------- Server 1 grid panel ------------
		JPanel server1QCapInnerPanel = new JPanel(new BorderLayout());
		JPanel server1QAppInnerPanel = new JPanel(new BorderLayout());
		JPanel server1GridPanel = new JPanel(new GridLayout(2,1)); // One for QCap one for QApply
		JPanel server1OuterPanel = new JPanel(new BorderLayout()); // for server name label
		
		// ----------- Server 2 grid panel ------------
		JPanel server2QCapInnerPanel = new JPanel(new BorderLayout());
		JPanel server2QAppInnerPanel = new JPanel(new BorderLayout());
		JPanel server2GridPanel = new JPanel(new GridLayout(2,1)); // One for QCap one for QApply
		JPanel server2OuterPanel = new JPanel(new BorderLayout()); // for server name label
		
		//---------------- Grab the QCapture queue panel and give it a server label --------------
		this.qCapturePanels = new QCaptureInstanceMonitorPanel[2];
		this.qApplyPanels = new QApplyInstanceMonitorPanel[2];

		
		this.qCapturePanels[0] = this.buildQCapPanel(replServer1, sendQs1, rConnCapture1, false, false);
		JLabel server1Label = new JLabel(replServer1.getQualifiedName(), SwingConstants.CENTER);
		server1Label.setBackground(Color.black);
		server1Label.setForeground(Color.yellow);
		server1Label.setOpaque(true);
		Font origFont = server1Label.getFont();
		Font largerFont= origFont.deriveFont((float)(origFont.getSize() + 2.0));
		Font boldFont = largerFont.deriveFont(Font.BOLD);
		server1Label.setFont(boldFont);
		server1Label.setBorder(new EmptyBorder(0,0,5,0));
		// P2P panels drop averages, legends and separators and use the vertical apply layout.
		this.qApplyPanels[0] = this.buildQAppPanel(replServer1, recvQs1, rConnApply1, false, false, false);
		
		JLabel arrowLabelLtoR_1 = new JLabel(CommonConstants.ArrowLtoR_1);
		arrowLabelLtoR_1.setBackground(Color.black);
		arrowLabelLtoR_1.setBorder(new EmptyBorder(0,5,0,0));
		JLabel arrowLabelRtoL_1 = new JLabel(CommonConstants.ArrowRtoL_1);
		arrowLabelRtoL_1.setBackground(Color.black);
		arrowLabelRtoL_1.setBorder(new EmptyBorder(0,5,0,0));
		server1QCapInnerPanel.add(arrowLabelLtoR_1, BorderLayout.EAST);
		server1QCapInnerPanel.add(this.qCapturePanels[0], BorderLayout.CENTER);
		// A separator goes under the top row of each column: server 1's capture panel here and
		// server 2's apply panel below.
		server1QCapInnerPanel.add(new BorderLine(), BorderLayout.SOUTH);
		server1QCapInnerPanel.setBackground(Color.black);
		server1QAppInnerPanel.add(arrowLabelRtoL_1, BorderLayout.EAST);
		server1QAppInnerPanel.add(this.qApplyPanels[0], BorderLayout.CENTER);
		server1QAppInnerPanel.setBackground(Color.black);
		server1GridPanel.add(server1QCapInnerPanel);
		server1GridPanel.add(server1QAppInnerPanel);
		server1OuterPanel.add(server1GridPanel, BorderLayout.CENTER);
		server1OuterPanel.add(server1Label, BorderLayout.NORTH);
				
		this.qCapturePanels[1] = this.buildQCapPanel(replServer2, sendQs2, rConnCapture2, false, false);
		JLabel server2Label = new JLabel(replServer2.getQualifiedName(), SwingConstants.CENTER);
		server2Label.setBackground(Color.black);
		server2Label.setForeground(Color.yellow);
		server2Label.setOpaque(true);
		server2Label.setFont(boldFont);
		server2Label.setBorder(new EmptyBorder(0,0,5,0));
		this.qApplyPanels[1] = this.buildQAppPanel(replServer2, recvQs2, rConnApply2, false, false, false);
		
		JLabel arrowLabelLtoR_2 = new JLabel(CommonConstants.ArrowLtoR_2);
		arrowLabelLtoR_2.setBackground(Color.black);
		arrowLabelLtoR_2.setBorder(new EmptyBorder(0,0,0,5));
		JLabel arrowLabelRtoL_2 = new JLabel(CommonConstants.ArrowRtoL_2);
		arrowLabelRtoL_2.setBackground(Color.black);
		arrowLabelRtoL_2.setBorder(new EmptyBorder(0,0,0,5));
		server2QCapInnerPanel.add(arrowLabelRtoL_2, BorderLayout.WEST);
		server2QCapInnerPanel.add(this.qCapturePanels[1], BorderLayout.CENTER);
		server2QCapInnerPanel.setBackground(Color.black);
		server2QAppInnerPanel.add(arrowLabelLtoR_2, BorderLayout.WEST);
		server2QAppInnerPanel.add(this.qApplyPanels[1], BorderLayout.CENTER);
		server2QAppInnerPanel.add(new BorderLine(), BorderLayout.SOUTH);
		server2QAppInnerPanel.setBackground(Color.black);
		// Server 2 adds its apply panel first and its capture panel second, the reverse of server
		// 1. Each row then reads as one direction: server 1 capture to server 2 apply on top, and
		// server 2 capture to server 1 apply below.
		server2GridPanel.add(server2QAppInnerPanel);
		server2GridPanel.add(server2QCapInnerPanel);
		server2OuterPanel.add(server2GridPanel, BorderLayout.CENTER);
		server2OuterPanel.add(server2Label, BorderLayout.NORTH);
			
		JPanel p = new JPanel(new GridLayout(1, 2));
		p.add(server1OuterPanel);
		p.add(server2OuterPanel);
		this.add("Center", p);
		this.showingLocalQueues = false;
	}
	
	// Support drawing a three node p2p configuration
	private void display3NodeP2P(Vector dashboardQueuePanelServerInfos)
	{
		int numServers = dashboardQueuePanelServerInfos.size();

		this.qCapturePanels = new QCaptureInstanceMonitorPanel[numServers];
		this.qApplyPanels = new QApplyInstanceMonitorPanel[numServers];
		// One row per server, with capture on the left and apply on the right. Three servers give
		// a 3 by 2 grid of six cells, filled in row order by the two adds at the end of each pass.
		JPanel outerGrid = new JPanel(new GridLayout(numServers, 2));
		for (int i=0; i < dashboardQueuePanelServerInfos.size(); i++)
		{
			// Iterate and add our servers to ourselves
			DashboardQueuePanelServerInfo serverInfo = (DashboardQueuePanelServerInfo)dashboardQueuePanelServerInfos.elementAt(i);
			this.qCapturePanels[i] = this.buildQCapPanel(serverInfo.server, serverInfo.vSendQ, serverInfo.rConnQCapture, false, false);
			this.qApplyPanels[i] = this.buildQAppPanel(serverInfo.server, serverInfo.vRecvQ, serverInfo.rConnQApply, false, false, false);
			JPanel qCapBorderPanel = new JPanel(new BorderLayout());
			JPanel qAppBorderPanel = new JPanel(new BorderLayout());
			
			// The server name is a rotated label on the west edge of the capture cell; the apply
			// cell has no name.
			RotatedJLabel label = new RotatedJLabel(serverInfo.server.getQualifiedName());
			label.setBackground(Color.black);
			label.setForeground(Color.yellow);
			qCapBorderPanel.add(label, BorderLayout.WEST);
			qCapBorderPanel.add(this.qCapturePanels[i], BorderLayout.CENTER);
			qAppBorderPanel.add(this.qApplyPanels[i], BorderLayout.CENTER);
			// Last panel does not need a border
			if (i < dashboardQueuePanelServerInfos.size() - 1)
			{
				qCapBorderPanel.add(new BorderLine(), BorderLayout.SOUTH);
				qAppBorderPanel.add(new BorderLine(), BorderLayout.SOUTH);
			}
			
			outerGrid.add(qCapBorderPanel);
			outerGrid.add(qAppBorderPanel);
			
		}
		this.add("Center", outerGrid);
		this.showingLocalQueues = false;
	}
	
	
	
	
	//---------------------------------------------------------------------
	// Utility methods to build up queue monitor panels
	//---------------------------------------------------------------------	
	private QCaptureInstanceMonitorPanel buildQCapPanel(ReplServer server, String sendQueue, RetryableConnection rConnCapture, boolean hasAverage, boolean hasSeparator)
	{
		// Wraps the single queue name so both overloads share one builder; the apply builder does
		// the same.
		Vector queues = new Vector();
		queues.add(sendQueue);
		return buildQCapPanel(server, queues, rConnCapture, hasAverage, hasSeparator);
	}
	
	private QCaptureInstanceMonitorPanel buildQCapPanel(ReplServer server, Vector captureQueues, RetryableConnection rConnCapture, boolean hasAverage, boolean hasSeparator)
	{
		QCaptureInstanceMonitorPanel qCapPanel = new QCaptureInstanceMonitorPanel(server.getDBName(), server.getSchemaName(), rConnCapture, this.allowQueueActions);
		qCapPanel.setFixedRefreshInterval(server.getCaptureRefreshInterval());
		qCapPanel.setHasAveragePanel(hasAverage);
		qCapPanel.setHasSeparatorsBetweenQueues(hasSeparator);

		// Registered before any addMonitoring call below, so any queue panel those calls create is
		// reported to QMonitorPanelCreated.
		qCapPanel.setModificationInterface(this); // So we get told as queue monitor panels are created
		
		// Set up what this panel is going to watch: <all> plus each capture queue
		qCapPanel.addMonitoring(1, "<all>");
		// A null list is allowed and leaves only the "<all>" entry, because the null check sits in
		// the loop condition.
		for (int i=0; captureQueues != null && i < captureQueues.size(); i++)
		{
			qCapPanel.addMonitoring(2, captureQueues.elementAt(i).toString());
		}
		// The small minimum lets the split pane divider and grid cells shrink the panel down to 80
		// by 30 pixels.
		qCapPanel.setMinimumSize(new Dimension(80, 30));
		return qCapPanel;
	}

	private QApplyInstanceMonitorPanel buildQAppPanel(ReplServer server, String recvQueue, RetryableConnection rConnApply, boolean hasAvgAndLegend,
																												boolean hasSeparator, boolean horizontalLayout)
	{
		Vector queues = new Vector();
		queues.add(recvQueue);
		return buildQAppPanel(server, queues, rConnApply, hasAvgAndLegend, hasSeparator, horizontalLayout);
	}

	/**
	 * Unlike the capture builder there is no "<all>" entry, so a null or empty list leaves the
	 * panel watching no queues.
	 */
	private QApplyInstanceMonitorPanel buildQAppPanel(ReplServer server, Vector applyQueues, RetryableConnection rConnApply, boolean hasAvgAndLegend, boolean hasSeparator, boolean horizontalLayout)
	{
		QApplyInstanceMonitorPanel qAppPanel = new QApplyInstanceMonitorPanel(server.getDBName(), server.getSchemaName(), rConnApply, this.allowQueueActions);
		qAppPanel.setFixedRefreshInterval(server.getApplyRefreshInterval());
		qAppPanel.setHasAveragePanel(hasAvgAndLegend);
		qAppPanel.setHasLegendPanel(hasAvgAndLegend);
		qAppPanel.setHorizontalLayout(horizontalLayout);
		qAppPanel.setHasSeparatorsBetweenQueues(hasSeparator);
		
		qAppPanel.setModificationInterface(this); // So we get told as queue monitor panels are created

		// Set up which apply queues this panel is going to watch
		for (int i=0; applyQueues != null && i < applyQueues.size(); i++)
		{
			qAppPanel.addMonitoring(3, applyQueues.elementAt(i).toString());
		}
		qAppPanel.setMinimumSize(new Dimension(80, 30));
		return qAppPanel;
	}	
	
	//------------------------------------------------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- Send a message to them to tell them to start monitoring -----------------------------------------
	//------------------------------------------------------------------------------------------------------------------------------------------------------
	public void start()
	{
		// Both arrays stay null until a display method has run, so start and stop do nothing
		// before then.
		if (this.qCapturePanels != null)
		{
			for (int i=0; i < this.qCapturePanels.length; i++)
			{
				this.qCapturePanels[i].start();
			}
		}
		
		if (this.qApplyPanels != null)
		{
			for (int i=0; i < this.qApplyPanels.length; i++)
			{
				qApplyPanels[i].start();
			}
		}
	}
	
	public void stop(boolean forceDisconnect)
	{
		if (this.qCapturePanels != null)
		{
			for (int i=0; i < this.qCapturePanels.length; i++)
			{
				// forceDisconnect chooses stopAndDisconnect over stop for every panel, capture
				// panels first and apply panels second.
				if (forceDisconnect)
				{
					this.qCapturePanels[i].stopAndDisconnect();
				}
				else
				{
					this.qCapturePanels[i].stop();
				}
			}
		}
		
		if (this.qApplyPanels != null)
		{
			for (int i=0; i < this.qApplyPanels.length; i++)
			{
				if (forceDisconnect)
				{
					this.qApplyPanels[i].stopAndDisconnect();
				}
				else
				{
					this.qApplyPanels[i].stop();
				}
			}
		}
	}
	
	// -----------------------------------------------------------------------------------------
	// ---------------------------- Alias and schema name stuff --------------------------------
	// -----------------------------------------------------------------------------------------
	protected String generateSaveKeyHeader()
	{
		String alias = null;
		String schema = null;
		// Capture panel 0 takes precedence over apply panel 0, so in P2P views every key comes
		// from the first server. Alias SRC with schema QS gives "SRC:QS", and the layout key
		// becomes "SRC:QS_GraphLayout". Two views whose first panel has the same alias and schema
		// share one set of keys. A view with no panels gives "null:null".
		if (this.qCapturePanels != null)
		{
			alias = this.qCapturePanels[0].getAlias();
			schema = this.qCapturePanels[0].getSchema();
		}
		else if (this.qApplyPanels != null)
		{
			alias = this.qApplyPanels[0].getAlias();
			schema = this.qApplyPanels[0].getSchema();
		}
		return (alias + ":" + schema);
	}

	protected String generateGraphDividerLocationSaveKey()
	{
		return (this.generateSaveKeyHeader() + "_GraphDividerLocation");
	}

	protected String generateQApplyGraphLayoutSaveKey()
	{
		return (this.generateSaveKeyHeader() + "_QApplyGraphLayout");
	}
	
	protected String generateGraphLayoutSaveKey()
	{
		return (this.generateSaveKeyHeader() + "_GraphLayout");
	}

	public void saveInformation(Hashtable h)
	{
		// Save historical graph information
		String key = this.generateGraphDividerLocationSaveKey();
		// Only the two-panel local view has a split pane; other views save no divider key.
		if (this.graphSplitPane != null)
		{
			h.put(key, new Integer(this.graphSplitPane.getDividerLocation()));
		}
			
		key = this.generateQApplyGraphLayoutSaveKey();
		// Orientation is saved only when apply panels support more than one layout, matching the
		// check on load.
		if (this.supportsMultipleLayouts())
		{
			h.put(key, new Boolean(this.isHorizontalLayout()));
		}

		key = this.generateGraphLayoutSaveKey();
		h.put(key, new Boolean(this.isCompactGraphLayout()));
	}

	public void loadInformation(Hashtable h)
	{
		// On startup we need to load up our information and set ourselves up
		
		// Support multiple layouts
		if (this.supportsMultipleLayouts())
		{
			// Layout is restored before the divider below because the default divider position
			// depends on isHorizontalLayout.
			Boolean isHorizontal = (Boolean)h.get(this.generateQApplyGraphLayoutSaveKey());
			if (isHorizontal != null) // Should be non null if it is present
			{
				this.setHorizontalLayout(isHorizontal.booleanValue());
			}
		}

		// Support graph placement between QCap & QApply
		if (this.graphSplitPane != null)
		{
			int loc;
			Integer savedGraphDividerLocation = (Integer)h.get(this.generateGraphDividerLocationSaveKey());
			if (savedGraphDividerLocation != null)
			{
				this.graphSplitPane.setDividerLocation(savedGraphDividerLocation.intValue());
			}
			else
			{
				// With no saved position, the divider defaults to a share of the preferred width.
				// For example, 1000 pixels gives 400 for a horizontal apply layout and 500
				// otherwise.
				Dimension d = this.graphSplitPane.getPreferredSize();
				loc = d.width;
				
				// If we are an apply panel and in a horizontal layout take 40%
				if (this.supportsMultipleLayouts() && this.isHorizontalLayout())
				{
					// Multiplying before dividing keeps the integer result close. A preferred
					// width of 999 gives 999 * 4 / 10 = 399, where dividing first would give 396;
					// the half split gives 999 / 2 = 499.
					loc = loc * 4 / 10;
				}
				else
				{
					loc /= 2;
				}
					
				this.graphSplitPane.setDividerLocation(loc);
			}
		}
		
		// Support compact layouts
		Boolean isCompact = (Boolean)h.get(this.generateGraphLayoutSaveKey());
		if (isCompact != null)
		{
			// Let default be so if its missing
			this.setCompactGraphLayout(isCompact.booleanValue());
		}
	}
	
	// for menu items and such
	public boolean supportsMultipleLayouts()
	{
		boolean supportsMultipleLayouts = false;
		// Only apply panel 0 is asked, and its answer is taken for all apply panels.
		if (this.qApplyPanels != null && this.qApplyPanels[0].supportsMultipleGraphsInPanel())
		{
			// Only supported by apply panels
			supportsMultipleLayouts = true;
		}
		return supportsMultipleLayouts;
	}

	public boolean isHorizontalLayout()
	{
		// True when there are no apply panels.
		boolean isHorizontal = true; // Default
		if (this.qApplyPanels != null)
		{
			isHorizontal = this.qApplyPanels[0].isHorizontalLayout();
		}
		return isHorizontal;
	}

	public void setHorizontalLayout(boolean horizontalLayout)
	{
		// The loop is skipped when nothing changes; invalidate then validate makes each panel lay
		// out again straight away.
		if (this.supportsMultipleLayouts() && horizontalLayout != this.isHorizontalLayout())
		{
			for (int i=0; i < this.qApplyPanels.length; i++)
			{
				this.qApplyPanels[i].setHorizontalLayout(horizontalLayout);
				this.qApplyPanels[i].invalidate();
				this.qApplyPanels[i].validate();
			}
		}
	}
	
	public boolean isCompactGraphLayout()
	{
		// Apply panel 0 wins over capture panel 0, and the result is true when neither exists.
		// setCompactGraphLayout compares against this value and then sets every panel, so all
		// panels share one state.
		boolean isCompact = true; // Default
		if (this.qApplyPanels != null)
		{
			isCompact = this.qApplyPanels[0].isCompactGraphs();
		}
		else if (this.qCapturePanels != null)
		{
			isCompact = this.qCapturePanels[0].isCompactGraphs();
		}
		return isCompact;
	}
	
	public void setCompactGraphLayout(boolean isCompact)
	{
		if (isCompact != this.isCompactGraphLayout())
		{
			if (qCapturePanels != null)
			{
				for (int i=0; i < this.qCapturePanels.length; i++)
				{
					this.qCapturePanels[i].setCompactGraphs(isCompact);
					this.qCapturePanels[i].invalidate();
					this.qCapturePanels[i].validate();
				}
			}
			
			if (qApplyPanels != null)
			{
				for (int i=0; i < this.qApplyPanels.length; i++)
				{
					this.qApplyPanels[i].setCompactGraphs(isCompact);
					this.qApplyPanels[i].invalidate();
					this.qApplyPanels[i].validate();
				}
			}
		}
	}
	
	public Vector getAllCaptureQueues()
	{
		// Null when there are no capture panels. Only the first panel's queue names are returned,
		// which in P2P views are server 1's.
		Vector queueNames = null;
		if (this.qCapturePanels != null)
		{
			queueNames = this.qCapturePanels[0].getAllQueueNames();
		}
		return queueNames;
	}
	
	public Vector getAllApplyQueues()
	{
		Vector queueNames = null;
		if (this.qApplyPanels != null)
		{
			queueNames = this.qApplyPanels[0].getAllQueueNames();
		}
		return queueNames;
	}
	
	public boolean isShowingLocalQueues()
	{
		return this.showingLocalQueues;
	}

	public void setDividerTo(double dividerPct)
	{
		// Allow us to reset our size
		if (this.graphSplitPane != null)
		{
			// The double overload places the divider at a fraction of the split pane's current
			// size, so 0.4 of 1000 pixels gives 400. Only the local two-panel view has a divider
			// to move.
			this.graphSplitPane.setDividerLocation(dividerPct);
		}
	}

	public void QMonitorPanelCreated(QMonitorPanel qMonitorPanel,
			ReplInstanceMonitorPanel monitorPanel, String queueName)
	{
		// Build up our segment bar here
		Color[] colors = {Color.blue, Color.green, Color.yellow, Color.red, Color.white};
		// The five placeholders line up in order with the five colours above, so the two lists
		// change together.
		String toolTipTemplate = "QSubs  New {0} | Active {1} | Load {2} | Inactive {3} | Other {4}";
		String serverName = monitorPanel.getQualifiedName();
		boolean isQCapture = monitorPanel instanceof QCaptureInstanceMonitorPanel;
		// The capture "<all>" entry gets no segment bar; every apply queue and each named capture
		// queue gets one.
		if (!isQCapture || !queueName.equals("<all>"))
		{
			// Use the segment bar
			SegmentBar sb = new SegmentBar(colors, toolTipTemplate);
			sb.setToolTipText("No QSubs for this queue");
			qMonitorPanel.setUserComponent(sb);
			
			// Tell our status bar controller about it
			QSubStatusBarController qSubStatusBarController = QSubStatusBarController.getInstance();
			qSubStatusBarController.addSegmentBar(sb, queueName, isQCapture, serverName);
			// Requested after addSegmentBar so the refresh for this server can take in the new
			// bar.
			qSubStatusBarController.refreshDataFor(serverName);
		}
	}

	/**
	 * Left empty: removal needs no action here, and neither does a rebuild.
	 */
	public void QMonitorPanelRemoved(QMonitorPanel qMonitorPanel, ReplInstanceMonitorPanel monitorPanel, String queueName)
	{
	}

	public void QMonitorPanelRebuilt(QMonitorPanel qMonitorPanel, ReplInstanceMonitorPanel monitorPanel)
	{
	}
}
