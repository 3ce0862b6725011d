/*
 * Sends a command to a SOAP endpoint with Axis2 and turns the reply back into a ServiceResult. On
 * each call, initializeInvoker first builds or reuses an Axis2 configuration, a service
 * description, a type table and a schema-to-class map, all shared through CARClientContext by
 * every instance. callService then creates a client, sets the endpoint, retry and timeout options,
 * serializes the command with the type table, sends it, deserializes the reply with the map and
 * cleans up the client. maxTransport and the namespace used for schema generation are read only
 * when the shared state is first built, while serviceURL and soapTimeout are read on every call.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.misc.BeanUtil;
import com.peltarel.car.misc.CarSchemaGenerator;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.utility.TimeDiff;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.java2wsdl.TypeTable;
import org.apache.axis2.engine.DefaultObjectSupplier;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;

/**
 * utilize Apache AXIS2 to call service via SOAP, with the schema generated
 * from the service interface
 * 
 */
public class ServiceSOAPInvoker extends CARServiceInvoker {

	private static Logger logger = ClientLogger.getLogger(ServiceSOAPInvoker.class);
	
	private String serviceNamespace;
	private String serviceURL;
	/**
	 * Timeout in seconds and per-host connection limit, both kept as strings and parsed only where
	 * they are used.
	 */
	private String soapTimeout="600";
	private String maxTransport="200";
	
	/**
	 * Per-instance references to the shared objects, refilled by initializeInvoker on every call.
	 */
	private ConfigurationContext axisConfig = null;
	private AxisService axisService = null;
	private TypeTable typeTable = null;
	private Map wsdl2JavaType = null;

	public ServiceSOAPInvoker() throws Exception {
	}

	private void initializeInvoker() throws Exception {
		// Locking on the class makes the check-then-store below atomic, so two threads cannot both
		// find the shared state missing and both build it.
		synchronized (ServiceSOAPInvoker.class) {
			CARClientContext context = CARClientContext.getInstance();

			// The slot order (config, service, type table, map) must match both the array built
			// below and the reads at the end of this method.
			Object[] axisContext = (Object[]) context.getObject(ServiceSOAPInvoker.class);

			if (axisContext == null) {
				axisConfig = ConfigurationContextFactory
						.createBasicConfigurationContext("axis2-client.xml");

				MultiThreadedHttpConnectionManager multiThreadedHttpConnectionManager = new MultiThreadedHttpConnectionManager();
				HttpConnectionManagerParams params = new HttpConnectionManagerParams();
				// Fallback used when maxTransport is not a number; 200 stays in effect unless
				// handleException ends the call.
				int maxConnections = 200;
				try {
					maxConnections = Integer.parseInt(maxTransport);
				} catch (Exception e) {
					handleException("initializeInvoker", e);
				}
				params.setDefaultMaxConnectionsPerHost(maxConnections);

				multiThreadedHttpConnectionManager.setParams(params);

				// The HttpClient uses a multi-threaded connection manager and is cached in the
				// configuration, so Axis2 reuses it and its connection pool across calls.
				HttpClient httpClient = new HttpClient(
						multiThreadedHttpConnectionManager);

				axisConfig.setProperty(HTTPConstants.CACHED_HTTP_CLIENT,
						httpClient);

				axisService = new AxisService();

				// The schema is generated from the ICARService interface under serviceNamespace
				// with the prefix "ns", and its type table drives both request serialization and
				// the reply map.
				CarSchemaGenerator schemaGenerator = new CarSchemaGenerator(getClass()
						.getClassLoader(), "com.peltarel.car.engine.ICARService", serviceNamespace,
						"ns", axisService);

				schemaGenerator.generateSchema();

				typeTable = schemaGenerator.getTypeTable();

				// The map is keyed by schema type (the table's values) and holds class names (the
				// table's keys), which is the direction deserialization needs.
				wsdl2JavaType = new HashMap();
				if (typeTable != null) {
					Map typeMap = typeTable.getComplexSchemaMap();
					if (typeMap != null) {
                        Iterator it = typeMap.entrySet().iterator();
						while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry)it.next();
                            String className = (String) wsdl2JavaType.get(entry
									.getValue());
							
							/**
							 * one schema type may map to multiple java classes, keep the longer class name
							 */
							String newClassName = (String) entry.getKey(); 
							// The comparison is strict, so of two names with equal length the one
							// seen first stays; for example, a 20-character name replaces a
							// 15-character one.
							if (className == null
									|| (className != null && className.length() < newClassName.length())) {
								wsdl2JavaType.put(entry.getValue(), entry
										.getKey());
							}
						}
					}
				}

				axisContext = new Object[] { axisConfig, axisService, typeTable,
						wsdl2JavaType };

				context.setObject(ServiceSOAPInvoker.class, axisContext);
			}

			// These reads run on every call, so a freshly built set is read back from the same
			// array that later instances will receive.
			axisConfig = (ConfigurationContext) axisContext[0];
			axisService = (AxisService) axisContext[1];
			typeTable = (TypeTable) axisContext[2];
			wsdl2JavaType = (Map) axisContext[3];
		}
	}

	@Override
	public ServiceResult callService(
			ServiceCommand serviceCommand)
			throws CARException {
        Date beforeCallService = new Date();
        if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before call Service");
		ServiceResult result = null;
		ServiceClient client = null;
        try {
            Date beforeInitializeInvoker = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before initialize Invoker");
            initializeInvoker();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after initialize Invoker, "+TimeDiff.getString(beforeInitializeInvoker));
            
            Date beforeSOAPClientPreparation = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before SOAP Client Preparation");
            /**
             * Client preparation
             */
            client = new CARAxisServiceClient(axisConfig, null);
            Options option = client.getOptions();
            EndpointReference endpoint = new EndpointReference(serviceURL);
            option.setTo(endpoint);
            HttpMethodParams methodParams = new HttpMethodParams();
            // Zero retries, and a request that was already sent is not retried, so a failed send
            // surfaces at once instead of being sent again.
            DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(
                    0, false);
            methodParams.setParameter("http.method.retry-handler", retryHandler);
            option.setProperty(HTTPConstants.HTTP_METHOD_PARAMS, methodParams);

            // The timeout is given in seconds; for example, the default "600" becomes 600000 ms
            // and is applied both as the socket read timeout and as the Axis2 call timeout. A null
            // or empty value leaves both at their defaults, and a non-numeric value throws
            // NumberFormatException, which the catch handles like any other failure.
            if (soapTimeout != null && !"".equals(soapTimeout)) {
                int timeOut = Integer.parseInt(soapTimeout) * 1000;
                methodParams.setSoTimeout(timeOut);

                option.setTimeOutInMilliSeconds(timeOut);
            }

            // The operation name and namespace must match those used when the schema was generated
            // from ICARService.
            QName method = new QName(serviceNamespace, "callService");
            OMElement omRequest = BeanUtil.getOMElement(method,
                    new Object[] { serviceCommand }, null, false, typeTable);
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after SOAP Client Preparation, "+TimeDiff.getString(beforeSOAPClientPreparation));
            
            Date beforeSOAPClientSendReceive = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before SOAP Client SendReceive");
            OMElement response = client.sendReceive(omRequest);
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after SOAP Client SendReceive, "+TimeDiff.getString(beforeSOAPClientSendReceive));
            
            Date beforeSOAPClientDeserialize = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before SOAP Client deserialize");
            // The reply is read as exactly one ServiceResult, using the schema-to-class map to
            // choose the Java types.
            Object[] ret = BeanUtil.deserialize(response,
                    new Class[] { ServiceResult.class }, wsdl2JavaType,
                    new DefaultObjectSupplier());

            result = prepareServiceResult((ServiceResult) ret[0]);
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after SOAP Client deserialize, "+TimeDiff.getString(beforeSOAPClientDeserialize));

		} catch (Throwable e) {
			handleException("failed to call service via protocol SOAP.", e);
		} finally {
			// Cleanup runs after failures too, as long as the client was created.
			if (client != null) {
                Date beforeCleanupClient = new Date();
                if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before cleanup Client");
				cleanupClient(client);
                if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after cleanup Client, "+TimeDiff.getString(beforeCleanupClient));
			}
		}
        if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after Call Service, "+TimeDiff.getString(beforeCallService));
		return result;
	}

	/**
	 * Transport and client are cleaned up in separate try blocks, so a failure in the first, which
	 * is only logged, does not skip the second.
	 */
	private void cleanupClient(ServiceClient client) {
		if (client != null) {
			try {
				client.cleanupTransport();
			} catch (Exception e) {
				logger.error(e);
			}

			try {
				client.cleanup();
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	public String getServiceNamespace() {
		return serviceNamespace;
	}

	public void setServiceNamespace(String serviceNamespace) {
		this.serviceNamespace = serviceNamespace;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getSoapTimeout() {
		return soapTimeout;
	}

	public void setSoapTimeout(String soapTimeOut) {
		this.soapTimeout = soapTimeOut;
	}

	public String getMaxTransport() {
		return maxTransport;
	}

	public void setMaxTransport(String maxTransport) {
		this.maxTransport = maxTransport;
	}
}
