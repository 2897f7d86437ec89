package renmevex.negocio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação usada para desabilitar a verificação de segurança em uma Action
 * específica.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.PACKAGE })
public @interface DisableSecurity {

	/**
	 * Retorna o valor de DisableLevel
	 * 
	 * @return DisableLevel
	 */
	DisableLevel value();

}
