/*
 * Sends one command and prints the status, errtMsg and session key, then one line per Result in
 * the business and data-issue arrays. Exits with 0 after a call, or 1 when it throws CARException.
 */
package com.peltarel.car.example;

import com.peltarel.car.client.CARServiceFactory;
import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.Result;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

/**
 * Calls one CAR service: main(protocol, serviceName, key=value...), each key=value sent as an
 * APIParameter.
 */
public class CARClientExample {

	public static void main(String[] args) {
		try {
			CARServiceFactory factory = CARServiceFactory.getInstance();
			ServiceCommand command = factory.createServiceCommand(args[1]);
			for (int i = 2; i < args.length; i++) {
				// Splitting at most once keeps later = signs in the value, so a=b=c gives key a
				// and value b=c. An argument without = gets an empty value.
				String[] pair = args[i].split("=", 2);
				command.addParameter(new APIParameter(pair[0], pair.length > 1 ? pair[1] : ""));
			}
			ServiceResult result = factory.createServiceInvoker(args[0]).callService(command);
			System.out.println("status: " + result.getStatus() + ", errtMsg: " + result.getErrtMsg()
					+ ", sessionKey: " + result.getSessionKey());
			print("BusinessResult", result.getResult(ServiceResult.BUSINESS_RESULT));
			print(ServiceResult.DATA_ISSUE_RESULT_KEY, result.getResult(ServiceResult.DATA_ISSUE_RESULT_KEY));
			System.exit(0);
		} catch (CARException e) {
			System.out.println("CAR call failed: " + e.getMessage());
			System.exit(1);
		}
	}

	private static void print(String name, Object results) {
		if (results instanceof FactObjectArray) {
			// The cast relies on the array arriving as a Result[], which FactObjectArray keeps as
			// given. Anything that is not a FactObjectArray, null included, prints nothing.
			Result[] array = (Result[]) ((FactObjectArray) results).getArray();
			for (int i = 0; i < array.length; i++) {
				System.out.println(name + ": businessRule=" + array[i].getBusinessRule() + ", status="
						+ array[i].getStatus() + ", description=" + array[i].getDescription() + ", errtMsg="
						+ array[i].getErrtMsg());
			}
		}
	}
}
