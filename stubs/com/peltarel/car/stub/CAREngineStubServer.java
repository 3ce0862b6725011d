/*
 * Stand-in for the CAR engine server: starts one engine stand-in and serves it on 127.0.0.1 over
 * Hessian (http://127.0.0.1:<hessianPort>/car), RMI (registry on <rmiPort>, name CARService) and
 * SOAP (http://127.0.0.1:<soapPort>/axis2/services/CARService) until it is stopped.
 * Ports: arguments "hessianPort rmiPort soapPort", or the system properties car.stub.hessianPort,
 * car.stub.rmiPort and car.stub.soapPort; the defaults match the test car-client.properties.
 */
package com.peltarel.car.stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.peltarel.car.engine.ICARService;
import com.peltarel.car.misc.CarSchemaGenerator;
import com.peltarel.car.misc.SimpleHTTPHookServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.apache.axis2.ServiceObjectSupplier;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL2Constants;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.rpc.receivers.RPCMessageReceiver;

public class CAREngineStubServer {

    public static final String RMI_NAME = "CARService";
    public static final String SOAP_NAMESPACE = "http://engine.car.peltarel.com";
    private static final String ENGINE_PARAMETER = "carEngine";

    private final CAREngineStub engine = new CAREngineStub();
    private final RMIServerSocketFactory loopbackSockets = new RMIServerSocketFactory() {
        public ServerSocket createServerSocket(int port) throws java.io.IOException {
            return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        }
    };
    private HttpServer hessianServer;
    private Registry registry;
    private CARServiceRemoteStub remote;
    private SimpleHTTPHookServer soapServer;

    public CAREngineStub getEngine() {
        return engine;
    }

    public void start(int hessianPort, int rmiPort, int soapPort) throws Exception {
        engine.startContext();

        final HessianSkeleton skeleton = new HessianSkeleton(engine, ICARService.class);
        hessianServer = HttpServer.create(new InetSocketAddress("127.0.0.1", hessianPort), 0);
        hessianServer.createContext("/car", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                skeleton.invoke(in, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        hessianServer.start();

        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        registry = LocateRegistry.createRegistry(rmiPort, null, loopbackSockets);
        remote = new CARServiceRemoteStub(engine, loopbackSockets);
        registry.rebind(RMI_NAME, remote);

        ConfigurationContext configuration = ConfigurationContextFactory.createDefaultConfigurationContext();
        AxisService service = new AxisService();
        CarSchemaGenerator schemaGenerator = new CarSchemaGenerator(getClass().getClassLoader(),
                ICARService.class.getName(), SOAP_NAMESPACE, "ns", service);
        Map<String, MessageReceiver> receivers = new HashMap<String, MessageReceiver>();
        receivers.put(WSDL2Constants.MEP_URI_IN_OUT, new RPCMessageReceiver());
        AxisService.createService(CAREngineStub.class.getName(), RMI_NAME, configuration.getAxisConfiguration(),
                receivers, SOAP_NAMESPACE, getClass().getClassLoader(), schemaGenerator, service);
        service.addParameter(ENGINE_PARAMETER, engine);
        service.addParameter("ServiceObjectSupplier", EngineSupplier.class.getName());
        configuration.getAxisConfiguration().addService(service);
        soapServer = new SimpleHTTPHookServer(configuration, soapPort);
        soapServer.start();
    }

    public void stop() throws Exception {
        if (soapServer != null) {
            soapServer.stop();
        }
        if (registry != null) {
            registry.unbind(RMI_NAME);
            UnicastRemoteObject.unexportObject(remote, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
        if (hessianServer != null) {
            hessianServer.stop(0);
        }
        engine.stopContext();
    }

    /**
     * Hands the server's one engine to Axis2's RPC receiver, instead of a new instance per call.
     */
    public static class EngineSupplier implements ServiceObjectSupplier {
        public Object getServiceObject(AxisService service) throws AxisFault {
            return service.getParameterValue(ENGINE_PARAMETER);
        }
    }

    private static int port(String[] args, int index, String property, int defaultPort) {
        return args.length > index ? Integer.parseInt(args[index]) : Integer.getInteger(property, defaultPort);
    }

    public static void main(String[] args) throws Exception {
        int hessianPort = port(args, 0, "car.stub.hessianPort", 18081);
        int rmiPort = port(args, 1, "car.stub.rmiPort", 18099);
        int soapPort = port(args, 2, "car.stub.soapPort", 18082);
        new CAREngineStubServer().start(hessianPort, rmiPort, soapPort);
        System.out.println("CAR engine stand-in serving on 127.0.0.1: hessian " + hessianPort + ", rmi "
                + rmiPort + ", soap " + soapPort);
        Thread.currentThread().join();
    }
}
