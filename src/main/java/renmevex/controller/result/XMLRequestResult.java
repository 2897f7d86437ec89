/*
 * Writes the value that the items property path selects from the action as JavaScript literal
 * text. Collections become arrays of objects and maps become objects of quoted strings. Other
 * beans become objects built from their getters, recursing into nested beans. The visited list is
 * reset on each execution, and any object met a second time is written as null.
 */
package renmevex.controller.result;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.StrutsResultSupport;

import renmevex.negocio.BeanUtils;
import renmevex.negocio.Format;

public class XMLRequestResult extends StrutsResultSupport {
	private static final long serialVersionUID = 3660424926390937212L;

	private String items;
	// Objects already serialized, to stop on circular references
	private List<Object> visitados;
	
	@Override
	protected void doExecute(String path, ActionInvocation invocation) throws Exception {
		// A result set up without items fails at once, before anything is written.
		if (items == null || items.equals(""))
			throw new IllegalArgumentException("Os itens não foram definidos para o result xmlrequest.");
		else {
			visitados = new ArrayList<Object>();
			Action action = (Action)invocation.getAction();
			Object objItems = BeanUtils.getValue(action, items);
			
			// A null value is written as an empty list, "[]".
			if (objItems == null)
				objItems = new ArrayList<Object>();
	
			HttpServletResponse res = ServletActionContext.getResponse();
			ServletOutputStream out = res.getOutputStream();
			out.write(itemsToString(objItems).getBytes());
			out.close();
		}
	}
	
	/**
	 * A single bean or map is wrapped in brackets like a one-item list, while a date, string,
	 * number or boolean becomes an expression such as new String('abc').
	 */
	@SuppressWarnings("unchecked")
	private String itemsToString(Object obj) throws Exception {
		if (obj instanceof Collection)
			return listToString((Collection)obj);
		else if (obj instanceof Map)
			return "[" + mapToString((Map)obj) + "]";
		else if (obj instanceof Date)
			return "new String('" + DateFormatUtils.format((Date)obj, "dd/MM/yyyy") + "')";
		else if (obj instanceof String || obj instanceof Number || obj instanceof Boolean)
			return "new String('" + StringEscapeUtils.escapeJavaScript(obj.toString()) + "')";
		else
			return "[" + objectToString(obj) + "]";
	}

	private String objectToString(Object obj) throws Exception {
		if (objetoJaVisitado(obj))
			return null;
		
		visitados.add(obj);
		String objStr = "";
		Method[] methods = obj.getClass().getMethods();
		
		// Serializes every getter except collections and methods inherited from Object
		for (Method m : methods) {
			if (m.getName().startsWith("get") && (m.getParameterTypes() == null || m.getParameterTypes().length == 0)) {
				// The property name is the getter name without "get", with its first letter
				// lowered, so getNomeCompleto reads nomeCompleto.
				Object value = BeanUtils.getValue(obj, m.getName().substring(3, 4).toLowerCase() + m.getName().substring(4));
				
				if (!(value instanceof Collection)) {
					// Collection values are left out, and so are getClass and any getter whose
					// name contains HIBERNATE.
					if (!metodoPertenceAObject(m)) {
						String name = m.getName().substring(3);
						name = name.substring(0, 1).toLowerCase() + name.substring(1);
						value = converteObjectString(value);
						// Fields are joined with commas in the order getMethods returns them,
						// which Java does not specify, giving output such as {id:'7',nome:'x'}.
						objStr = (objStr.equals("")) ? objStr : objStr + ",";
						objStr = objStr + name + ":" + value;
					}
				}
			}
		}
		
		return "{" + objStr + "}";
	}

	private boolean objetoJaVisitado(Object obj) {
		return visitados.contains(obj);
	}

	/**
	 * A method counts as inherited when Object declares one with the same name and parameters.
	 */
	private boolean metodoPertenceAObject(Method m) {
		if (m.getName().toUpperCase().contains("HIBERNATE"))
			return true;
		else
			try {
				Object.class.getMethod(m.getName(), m.getParameterTypes());
				return true;
			}
			catch (NoSuchMethodException e) {
				return false;
			}
	}

	private String converteObjectString(Object value) throws Exception {
		// Null becomes an empty quoted string, so null and "" look the same in the output.
		if (value == null)
			return "''";
		else if (Number.class.isAssignableFrom(value.getClass()) || value instanceof String || value instanceof Boolean)
			return "'" + StringEscapeUtils.escapeJavaScript(value.toString()) + "'";
		else if (value instanceof Date)
           	return "'" + Format.formatDate((Date)value, "dd/MM/yyyy") + "'";
		else
			return objectToString(value);
	}

	private String listToString(Collection list) throws Exception {
		StringBuffer listStr = new StringBuffer("");
		listStr.append("[");
		Iterator i = list.iterator();
		
		while(i.hasNext()) {
			Object obj = i.next();
			
			// Maps and beans inside a list are written without the extra brackets that
			// itemsToString adds at the top level.
			if (obj instanceof Map)
				listStr.append(mapToString((Map)obj));
			else
				listStr.append(objectToString(obj));
			
			if (i.hasNext())
				listStr.append(",");
		}
		
		listStr.append("]");
		return listStr.toString();
	}
	
	@SuppressWarnings("unchecked")
	private String mapToString(Map map) {
		String mapStr = "";
		Iterator i = map.keySet().iterator();
		
		while (i.hasNext()) {
			String key = (String)i.next();
			Object value = map.get(key);
			// Values go through String.valueOf and are quoted, so nested objects appear as their
			// toString text and null appears as 'null'.
			mapStr = mapStr + key + ":'" + StringEscapeUtils.escapeJavaScript(String.valueOf(value)) + "'";
			
			if (i.hasNext())
				mapStr = mapStr + ",";
		}
		
		return "{" + mapStr + "}";
	}
	
	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}
}
