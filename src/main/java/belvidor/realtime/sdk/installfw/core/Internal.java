package belvidor.realtime.sdk.installfw.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for component methods that are meant for internal framework use.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( value ={ ElementType.METHOD } )
public @interface Internal {    
}
