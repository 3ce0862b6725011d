/*
 * Tests ServiceCommand and ServiceResult without any invoker or engine. They cover how setParam
 * sorts values into the fact map or the APIParameter map, what copyTo shares, and how business
 * results are found by rule name.
 */
package com.peltarel.car.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObject;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.FactObjectMap;
import com.peltarel.car.fact.Result;

import org.junit.Test;

public class ServiceCommandTest {

	@Test
	public void paramsGoToFactsOrApiParameters() throws CARException {
		ServiceCommand command = new ServiceCommand();
		FactObject fact = new FactObject();
		Result[] array = new Result[] { new Result() };
		// Setting fact twice replaces its value but keeps its first position, so the keys stay
		// fact, array. A plain array is wrapped in a FactObjectArray holding that same array.
		command.setParam("fact", new FactObject());
		command.setParam("array", array);
		command.setParam("fact", fact);
		APIParameter msisdn = new APIParameter("msisdn", "123");
		// An APIParameter goes to getApiParameters under its own key, not into the fact map, so
		// getParam returns null for it.
		command.setParam("msisdn", msisdn);

		assertSame(fact, command.getParam("fact"));
		assertArrayEquals(new String[] { "fact", "array" }, ((FactObjectMap) command.getFactObject()).getKeys());
		assertSame(array, ((FactObjectArray) command.getParam("array")).getArray());
		assertNull(command.getParam("msisdn"));
		assertSame(msisdn, command.getApiParameters().get("msisdn"));
		assertSame(fact, command.removeParam("fact"));
		assertNull(command.getParam("fact"));
		command.removeParameter(msisdn);
		assertNull(command.getApiParameters().get("msisdn"));
		try {
			// The key given to setParam must equal the APIParameter's own key, so msisdn under
			// other is refused.
			command.setParam("other", new APIParameter("msisdn", "123"));
			fail("an APIParameter under another key must be refused");
		} catch (CARException expected) {
		}
	}

	/**
	 * setParam needs the fact object to be a map; with a single Result set there it must throw
	 * CARException.
	 */
	@Test(expected = CARException.class)
	public void paramOnNonMapFactIsRefused() throws CARException {
		ServiceCommand command = new ServiceCommand();
		command.setFactObject(new Result());
		command.setParam("fact", new FactObject());
	}

	@Test
	public void copyToCopiesEveryCommandProperty() throws CARException {
		ServiceCommand command = new ServiceCommand();
		command.setSystemId("sys");
		command.setServiceName("getBill");
		command.setKnowledgeBase("kb");
		command.setCamsUserName("user");
		command.setCamsPassword("pwd");
		command.setParam("fact", new FactObject());
		command.addParameter(new APIParameter("msisdn", "123"));
		RuleFireCommand target = new RuleFireCommand();
		command.copyTo(target);
		assertEquals("sys", target.getSystemId());
		assertEquals("getBill", target.getServiceName());
		assertEquals("kb", target.getKnowledgeBase());
		assertEquals("user", target.getCamsUserName());
		assertEquals("pwd", target.getCamsPassword());
		// copyTo shares the fact object and the parameter map with the target instead of copying
		// them.
		assertSame(command.getFactObject(), target.getFactObject());
		assertSame(command.getApiParameters(), target.getApiParameters());
	}

	@Test
	public void businessResultsAreFoundByRule() throws CARException {
		Result first = result("discount");
		Result second = result("discount");
		Result other = result("plan");
		ServiceResult serviceResult = new ServiceResult();
		serviceResult.setResult(ServiceResult.BUSINESS_RESULT, new FactObjectArray(new Result[] { first, other, second }));
		// getBusinessResult returns the first Result with that rule, and getBusinessResults
		// returns all of them in order. An unknown rule gives null and an empty array.
		assertSame(first, serviceResult.getBusinessResult("discount"));
		assertArrayEquals(new Result[] { first, second }, serviceResult.getBusinessResults("discount"));
		assertEquals(0, serviceResult.getBusinessResults("none").length);
		assertNull(serviceResult.getBusinessResult("none"));
	}

	private static Result result(String businessRule) {
		Result result = new Result();
		result.setBusinessRule(businessRule);
		return result;
	}
}
