/*
 * Stands in for a debugger: it starts a program in an xterm with CTL_DEBUGGER pointing at a local
 * listening port, then accepts that program's connections and prints every header it receives. A
 * daemon Sink thread owns the server socket and the list of connected sockets, and it starts one
 * Handler thread per connection. Handlers read each header and its payload, add the byte counts to
 * the shared recv counter and, unless manual mode is on, reply at once with an ANSWER header
 * through sendContinuous. In manual mode, a ManualContinue thread sends that answer to every
 * connection whenever a byte arrives on standard input.
 */
package Debug;

import CTL.Comm.TCPCommunicator;
import CTL.Env;
import CTL.Remote;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class DummyDebugger {

    /**
     * When true, replies are held back until input arrives on standard input; when false, each
     * Handler answers every message immediately.
     */
    private static final boolean manual = false;
    /**
     * Shared by all Handler threads, hence atomic; it sums the header sizes and payload lengths.
     */
    private static final AtomicInteger recv = new AtomicInteger(0);
    
    public static void main(String[] args) {
        Env.newLogger("/tmp/debugger");
        
        final Sink s = new Sink();
        s.setDaemon(true);
        // The Sink is started before the launch so that connections can be accepted; its port,
        // known since construction, goes into CTL_DEBUGGER.
        s.start();

        String me = "localhost";
        // Without locs.txt the program is told to reach localhost; otherwise the local address is
        // the one TCPCommunicator picks for reaching the first listed host on port 22.
        if(new File("locs.txt").exists()){
            LinkedList<Location> locs = Location.parseFile("locs.txt");
            if(locs != null){
                String he = locs.get(0).host(); 
                me = TCPCommunicator.determineIP(he, 22).toString(); 
            }
        }

        String prog = "Example.Client3";
        
        String cmd = "xterm -hold -e env CTL_DEBUGGER="+me+":"+s.getPort()+" java -Dfile.encoding=ISO-8859-1 "+prog;

        try{ 
            System.out.println(GarveTix.Process.exec(cmd)); 
        }
        catch(Exception e){ 
            System.out.println("Could not start process:");
            e.printStackTrace();
            // Exit status 11 marks a failed launch.
            System.exit(11);
        }

        if(manual){
            ManualContinue man = new ManualContinue(s);
            man.start();
        }
        
        System.out.println("Received "+recv+" bytes.");
    }

    private static class ManualContinue extends Thread {
        private Sink sink;
        public ManualContinue(Sink s){
            sink = s;
        }
        public void run() {
            while(true){
                try{ System.in.read(); }
                catch(Exception e){
                    e.printStackTrace();
                    System.exit(3);
                }
                // Each byte read from standard input triggers one ANSWER header to every
                // connection accepted so far.
                for(Socket sock : sink.getDudes()){
                    sendContinuous(sink, sock);
                }
            }
        }
    }
    
    private static void sendContinuous(Sink sink, Socket sock){
        try{
            // Write failures are ignored, so a closed connection does not stop the loop over the
            // remaining sockets.
            Header h = new Header(0, Remote.ANSWER, sink.getPID(), -1);
            OOStream out1 = new OOStream(sock.getOutputStream());
            out1.serialWrite(h);
            out1.flush();
        } catch (Exception e) {}
    }
    
    private static class Sink extends Thread {

        private int port = -1;
        private ServerSocket ssock = null;
        private LinkedList<Socket> dudes = new LinkedList<Socket>();

        public Sink(){
            try{
                // Port 0 lets the system choose a free port, with a backlog of 25; if binding
                // fails, port stays -1 and run returns at once.
                ssock = new ServerSocket(0, 25);
            }
            catch(IOException e){ e.printStackTrace(); }
            if(ssock != null)
                port = ssock.getLocalPort();
        }
        
        public void run(){
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            
            if(ssock == null) return;

            int i = 0;
            while (true){
                try {
                    final Socket sock = ssock.accept();
                    System.out.println("New connection from "+sock.getRemoteSocketAddress());
                        
                    dudes.add(sock);
                    
                    // Handler ids are assigned sequentially from 0 and prefix every printed
                    // header.
                    Handler handle = new Handler(sock, i, this);
                    handle.start();
                    i++;
                }
                catch (Exception e){ e.printStackTrace(); }
            }
        }

        public int getPort(){
            return port;
        }
        public PeerID getPID() throws UnknownHostException {
            return new PeerID("localhost", port);
        }
        public LinkedList<Socket> getDudes(){
            return dudes;
        }
    }

    private static class Handler extends Thread {

        private int id = -1;
        private Sink sink = null;
        private Socket sock = null;
        
        public Handler(final Socket dasSock, int i, Sink s){
            id = i;
            sink = s;
            sock = dasSock;
        }
        public void run(){
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            try {
                OIStream in = new OIStream(new BufferedInputStream(sock.getInputStream()));
                while(sock.isConnected()){
                    Header head = in.serialRead(Header.class);
                    int size    = (int)head.getSize();

                    System.out.println(id+": "+head);

                    recv.addAndGet(head.size());
                    
                    // A header announcing more than 67108864 bytes ends the handler, and the
                    // finally block closes the socket.
                    if( size > (1<<26) ) // 2^26
                        return; // stop, don't read that

                    if( size > 0 ){
                        byte[] buf = new byte[size];
                        in.read(buf);
                        
                        recv.addAndGet(size);
                    }

                    if(! manual){
                        sendContinuous(sink, sock);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
            finally {
                try { sock.close(); } catch (IOException e) {}
            }
        }
    }
}
