/*
 * Maps each UI function type number to a single AUIFunctionHandler in a static registry filled
 * when the class loads, and looks handlers up either from a UIFunctionContainer or from a raw type
 * number; a type with no handler raises XUIFunctionHandlerNotFound.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
* Responsible for instantiating and dispatching to AUIFunctionHandlers based on the UI function type.
*/

public class UIFunctionHandlerFactory
{
   private static Map<Integer, AUIFunctionHandler> handler_registry = new HashMap<Integer, AUIFunctionHandler>();
   /**
    * The map is passed to the CollectionRegistry singleton before the two built-in handlers are
    * added; if they clash, XSoftwareFailure escapes the static initialiser and the class fails to
    * load with ExceptionInInitializerError.
    */
   static
   {
      CollectionRegistry.getInstance().registerMap("UIFunctionHandlerFactory.handler_registry",
                                                   handler_registry);
      // Register standard handlers
      registerFunctionHandler(new HotcardNotificationUIFunctionHandler());
      registerFunctionHandler(new CardManagementUpdateUIFunctionHandler());
   }

   static void registerFunctionHandler(AUIFunctionHandler function_handler)
   {
      int[] function_types = function_handler.getFunctionTypesHandled();
      for (int function_type : function_types)
      {
         Integer function_type_i = new Integer(function_type);
         // put returns the previous mapping, which is how a duplicate is detected; the old handler
         // is then restored and an exception thrown, but types of this handler put earlier in the
         // loop stay mapped to it.
         AUIFunctionHandler existing_handler = handler_registry.put(function_type_i,
                                                                    function_handler);
         if (existing_handler != null)
         {
            // Undo this overwriting of the handler
            handler_registry.put(function_type_i, existing_handler);
            throw new XSoftwareFailure("UIFunctionHandlerFactory: Multiple handlers were registered for the UI function type " +
                  function_type);
         }
      }
   }

   /**
    * Locate the handler for the incoming UIFunctionContainer
    */
   public static AUIFunctionHandler getFunctionHandler(UIFunctionContainer uifc)
      throws XUIFunctionHandlerNotFound
   {
      return getFunctionHandler(uifc.getFunctionType());
   }

   /**
    * Locate the handler for the given UI function type
    */
   public static AUIFunctionHandler getFunctionHandler(int ui_function_type)
      throws XUIFunctionHandlerNotFound
   {
      Integer ui_function_type_obj = new Integer(ui_function_type);
      AUIFunctionHandler fh = handler_registry.get(ui_function_type_obj);
      if (fh == null)
      {
         throw new XUIFunctionHandlerNotFound(ui_function_type);
      }
      return fh;
   }
}
