/*
 * Unchecked exception for a method call made in the wrong form for a class. The message is built
 * in getMessage from the stored class name and the wrong call form.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class XIncorrectMethodCall extends RuntimeException {
    
    
    private String clazz = null;
    private String incorrect_method_form = null;
    private String correct_method_form = null;
    
    
    public XIncorrectMethodCall (String clazz, String incorrect_method_form) {
        this (clazz, incorrect_method_form, null);
    }
    
    public XIncorrectMethodCall (String clazz, String incorrect_method_form, String correct_method_form) {
        this.clazz = clazz;
        this.incorrect_method_form = incorrect_method_form;
        this.correct_method_form = correct_method_form;
    }
    
    @Override
    public String getMessage () {
        
        String base_msg = "The call to the method of the form \"" + incorrect_method_form + "\" " +
                          "is not valid in the context of " + "the class \"" + clazz + "\"."; 
        
        // The two-argument constructor leaves this null, so the message then ends after the class
        // name and suggests no alternative.
        if (correct_method_form != null) 
            base_msg = base_msg + " Use \"" + correct_method_form + "\" instead.";
        
        return base_msg;
    }
}
