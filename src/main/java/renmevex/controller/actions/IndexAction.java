/*
 * Action marked DisableSecurity at ACTION_PERMISSION level whose execute only returns "success",
 * with no state or side effects.
 */
package renmevex.controller.actions;

import com.opensymphony.xwork2.ActionSupport;

import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;

@DisableSecurity(value=DisableLevel.ACTION_PERMISSION)
public class IndexAction extends ActionSupport {
	private static final long serialVersionUID = -454338036531831621L;

	public String execute() throws Exception {
		return "success";
	}
	
}
