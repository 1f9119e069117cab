package galroVan;

import CTL.CCompat.CArray;
import CTL.Comm.Communicator;
import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Tupel;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Client-side proxy for a Linalg object that lives on another process. Each call registers an
 * rResult in Env.map, serializes the arguments into an IStream2, and sends an RMI to homeProc. It
 * then either waits for the last result slot or returns the rResult at once (the _rr variants).
 */
public class LinalgRI extends LinalgCI
{

    /*
       Konstruktor, wie er vom Programmierer verwendet werden kann. Übernimmt die
       Erzeugung von Objekten auf dem Zielsystem.
     */
    public LinalgRI(CTL.Process proc)
    {
        // The cast selects the superclass constructor that takes an Object. Object and peer IDs
        // are filled in only after the remote creation below succeeds.
        super((Object)null);
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...
        // This is set before the try so the methods have a process to address even if remote
        // creation fails. They still refuse to send while objID() is -1.
        homeProc = proc;

        try
        {
            // Erzeugung eines Remote-Methoden-Aufrufs für den Konstruktor (FID == 0)
            FID fid = new FID((short) 0, "galroVan::LinalgRI:0C");

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = Class.forName("ObreLio.TypeTree");
            // The constructor looks up rResult(TypeTree) with a single tree for an rPointer. The
            // methods instead use rResult(TypeTree[]), with one tree per value they expect back.
            Constructor c = rResult.class.getConstructor(moongoo);
            Object[] objs = new Object[1];
            objs[0] = new ObreLio.TypeTree(CTL.Types.rPointer.class);

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung (keine Argumente)
            IStream2 args = new IStream2();

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            // The target object ID is 0x00 because no remote instance exists yet. rp carries the
            // local map ID and this peer's info, so the reply is stored in the rResult registered
            // above.
            Remote.call(comm, head, 0x00, fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));
            // A throw here lands in the catch below, so the constructor returns normally with
            // object and peer IDs left unset.
            if (foo == null)
            {
                Env.log.msg(Logger.ERR, "No data was received.");
                throw new RuntimeException("No data was received.");
            }

            // Nur das letzte Ergebnis ist das rPointer-Objekt...
            while (!foo.received(foo.results() - 1)); // Warteschleife
            // The remote constructor's reply ends with an rPointer naming the new instance. Only
            // that last slot is read.
            rPointer tmp = (rPointer) (foo.ObjectValue(foo.results() - 1));

            // ObjektID und PeerID übernehmen
            setObjID(tmp.objID());
            // The peer ID is stored, but the methods below still send over env.comm[proc.ID()],
            // the communicator of the process passed in here.
            setPeerID(tmp.peerID());

            Env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
        }
        catch (Exception e)
        {
            // Every failure, including reflection lookups and communication errors, is logged and
            // swallowed. Callers cannot tell from the constructor alone whether creation worked.
            Env.log.msg(Logger.ERR, "Constructor wrapper:");
            RUtil.except(e);
        }
    }

    /**
     * Solves remotely with FID 1 and blocks until the result arrives. Returns the last returned
     * value as a CArray<Double>, or null if anything failed before that.
     */
    @Override
    public CArray<Double> solve_LU(Tupel<Long,CArray<Double>> LU, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                // The check runs before anything is registered in Env.map, so a rejected call
                // leaves no entry behind.
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            // The TypeTree[] is the single constructor argument, hence wrapping it in objs. One
            // entry per value to decode from the reply: here only the result array.
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // The write order must match the parameter order the remote method reads:
            // factorization tuple first, then b.
            args.write(LU);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 1, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            // this.objID() addresses the existing remote instance. objID is the local map key the
            // answer is delivered to. The two IDs must not be swapped.
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_LU with the same FID 1. Returns the rResult straight after
     * sending, so the caller must check received() before reading a slot. Returns null on any
     * failure before the send.
     */
    @Override
    public rResult solve_LU_rr(Tupel<Long,CArray<Double>> LU, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(LU);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 1, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Same pattern as solve_LU with FID 2. Blocks and returns the last result, or null on failure.
     */
    @Override
    public CArray<Double> solve_QR(Tupel<Long,CArray<Double>> QR, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // QR is written before b, and the order must match the remote signature.
            args.write(QR);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 2, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_QR with FID 2. The caller polls the returned rResult.
     */
    @Override
    public rResult solve_QR_rr(Tupel<Long,CArray<Double>> QR, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(QR);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 2, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Least-squares solve with FID 3. Three arguments go out, and two type trees are registered,
     * because a second array comes back besides the solution.
     */
    @Override
    public CArray<Double> solve_QR_ls(Tupel<Long,CArray<Double>> QR, CArray<Double> b, CArray<Double> residual)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            // Two trees are used here because residual is returned as well as the result. Dropping
            // one would leave the reply without a type to decode it.
            TypeTree[] argz = new TypeTree[2];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            argz[1] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(QR);
            args.write(b);
            // residual is sent as the third argument, after QR and b.
            args.write(residual);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 3, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
            // Slot 2 holds the value sent back for the third argument, residual. This method only
            // logs it and does not copy it into the caller's residual array.
            Env.log.msg(Logger.DBG, "non-const arg 2 is " + foo.ObjectValue(2));
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_QR_ls with FID 3, using the same two type trees. The residual
     * slot can be read from the returned rResult once received.
     */
    @Override
    public rResult solve_QR_ls_rr(Tupel<Long,CArray<Double>> QR, CArray<Double> b, CArray<Double> residual)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[2];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            argz[1] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(QR);
            args.write(b);
            args.write(residual);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 3, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Solve with FID 4, blocking until the last result arrives. Returns null on failure.
     */
    @Override
    public CArray<Double> solve_QRPT(Tupel<Long,CArray<Double>> QR, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // QR, then b, matching the remote parameter order.
            args.write(QR);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 4, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_QRPT with FID 4.
     */
    @Override
    public rResult solve_QRPT_rr(Tupel<Long,CArray<Double>> QR, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(QR);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 4, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Solve with FID 5, blocking until the last result arrives. Returns null on failure.
     */
    @Override
    public CArray<Double> solve_SV(Tupel<Long,CArray<Double>> SV, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // SV, then b, matching the remote parameter order.
            args.write(SV);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 5, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_SV with FID 5.
     */
    @Override
    public rResult solve_SV_rr(Tupel<Long,CArray<Double>> SV, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(SV);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 5, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Solve with FID 6, blocking until the last result arrives. Returns null on failure.
     */
    @Override
    public CArray<Double> solve_cholesky(Tupel<Long,CArray<Double>> CH, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // CH, then b, matching the remote parameter order.
            args.write(CH);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 6, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_cholesky with FID 6.
     */
    @Override
    public rResult solve_cholesky_rr(Tupel<Long,CArray<Double>> CH, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(CH);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 6, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Solve with FID 7, blocking until the last result arrives. Returns null on failure.
     */
    @Override
    public CArray<Double> solve_HH(Tupel<Long,CArray<Double>> HH, CArray<Double> b)
    {
        CArray<Double> res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv(); // Kennt die globalen Variablen (den Kontext)...

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            // HH, then b, matching the remote parameter order.
            args.write(HH);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 7, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            rResult foo = (rResult) (Env.map.getObj((int) objID));

            while (!foo.received(foo.results() - 1)); // Warteschleife

            // Als eigentliches Ergebnis ist hier nur das letzte Ergebnis gestattet.
            res = (CArray<Double>) (foo.ObjectValue(foo.results() - 1));
            Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /**
     * Non-blocking form of solve_HH with FID 7.
     */
    @Override
    public rResult solve_HH_rr(Tupel<Long,CArray<Double>> HH, CArray<Double> b)
    {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env = proc.getEnv();

        try
        {
            // Wenn ObjectID = -1 ist, dann existiert noch keine Instanz
            // einer Klasse dieses Typs auf dem Zielsystem.
            if (this.objID() == -1)
            {
                throw new Exception("ObjectID not set!");
            }

            // Eintrag für den rückgekoppelten Methodenaufruf in der Map
            Class moongoo = (new TypeTree[0]).getClass();
            Constructor c = rResult.class.getConstructor(moongoo);
            TypeTree[] argz = new TypeTree[1];
            argz[0] = new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>");
            Object[] objs = new Object[1];
            objs[0] = argz;

            // Eintragen
            long objID = Env.map.createObj(c, objs);

            // Argumentzusammenstellung
            IStream2 args = new IStream2();
            args.write(HH);
            args.write(b);

            // Versand des Auftrags
            Communicator comm = env.comm[proc.ID()];
            FID fid = new FID((short) 7, "");
            Header head = new Header(0, Remote.RMI, env.grp.myInfo());
            rPointer rp = new rPointer(objID, env.grp.myInfo());
            Remote.call(comm, head, this.objID(), fid, args, rp);

            // Ergebnis holen
            res = (rResult) (Env.map.getObj((int) objID)); // KEIN Warten!
        }
        catch (Exception e)
        {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
    }

    /* Gegenstück zum Konstruktor; delegiert an LinalgCI.accept.
     */
    public static void accept(OIStream in, Header ohead,
			      long objID, FID fid, int id,
			      Env env)
        throws IOException, ClassNotFoundException, InstantiationException,
               IllegalAccessException, NoSuchMethodException,
               InvocationTargetException, CTLException
    {
        // Incoming calls for this class are handled entirely by LinalgCI.accept, and all its
        // checked exceptions pass through unchanged.
        LinalgCI.accept(in, ohead, objID, fid, id, env);
    }

    @Override
    public String getBase() { return "Impl.Linalg"; }
}
