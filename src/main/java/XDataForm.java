/*
 * Turns an XML form into on-screen inputs and serializes the answers back. When the element or its
 * x child carries the jabber:x:data namespace, each field and item becomes a FormField, and
 * instruction texts are gathered. Otherwise each child element becomes a text input labelled with
 * its name. The exceptions are instructions, which become text, and the unregister or registered
 * markers, which become a check box. toString writes the answers in the shape matching the form's
 * type, and OK and Cancel are both handed to the caller's listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class XDataForm extends CanvasForm {
    
    private CommandListener listener;
    
    public XDataForm(Display display, String title, String namespace, XmlParser form, CommandListener listener, Command okCommand, Command cancelCommand) {
        super(display);
        
        setBlinkEnabled(true);

        this.namespace = namespace;
        this.listener = listener;
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
        
        // Either command may be null, and a null command is simply not added.
        if (okCommand != null) {
            addCommand(okCommand);
        }
        if (cancelCommand != null) {
            addCommand(cancelCommand);
        }

        FormField field = null;
        
        this.title = title;

        if (form.findAttribute("xmlns").equals("jabber:x:data") ||
        		form.findChild("x").findAttribute("xmlns").equals("jabber:x:data")) {
        
        	plainForm = false;
            
        	XmlParser x = null;
            XmlParser item = null;
            
            // A matching x child takes precedence over the element itself.
            if (form.findChild("x").findAttribute("xmlns").equals("jabber:x:data")) {
            	x = form.findChild("x");
            } else {
            	x = form;
            }

            x.findAttribute("type");
            
            // An empty or missing title keeps the title passed in.
            if (x.findChild("title").readElementText().length() > 0) {
            	this.title = x.findChild("title").readElementText();
            }
            
            x.resetMark();
            
            while ((item = x.nextChild()) != null) {
            
                if (item.readName().equals("field")) {
                    
                    field = new FormField(this, item);
                    addComponent(field);
                    
                } else if (item.readName().equals("instructions")) {
                
                	// In a data form, instructions accumulate, one line per element.
                	instructions += item.readElementText() + "\n";
                	
                } else if (item.readName().equals("item")) {

                	// For an item, only its field child is used, built with an extra argument of
                	// 2.
                	field = new FormField(this, item.findChild("field"), 2);
                	addComponent(field);
                	
                }
            }
            
        } else {
            
        	plainForm = true;

            MultiTapTextField textField = null;
            XmlParser child = null;
            
            while ((child = form.nextChild()) != null) {
            	
            	if (child.readName().equals("instructions")) {
            		
            		// In a plain form, a later instructions element replaces the earlier text
            		// instead of adding to it.
            		instructions = child.readElementText() + "\n";
            		
            	} else if (child.readName().equals("unregister") ||
            			child.readName().equals("registered")) {
                    CheckBoxItem unregisterItem = new CheckBoxItem(this, Lang.getString(136), false);
                    addComponent(unregisterItem);
            	} else {
                	// The element name becomes the label and its text the initial value. toString
                	// uses that label again as the element name.
                	textField = new MultiTapTextField(this, child.readName(), child.readElementText());
            		addComponent(textField);
            	}
            }
        }
        
        setHeaderText(this.title);
        
        if (instructions.length() > 0) {
        	// Instructions go above every input as the first component.
        	insertComponent(0, new TextItem(this, instructions + "\n"));
        }
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        
        if (command == okCommand) {
            
            listener.commandAction(command, displayable);
            
        } else if (command == cancelCommand) {
            
            listener.commandAction(command, displayable);
            
        } else {
            
            super.commandAction(command, displayable);
        }
    }
    
    public final String toString() {
    	
    	String result = "";
    	
    	if (!plainForm) {
    		
    		result = "<x xmlns='jabber:x:data' type='submit'>";
            
	        InteractiveComponent component = null;
	        
	        // Walks the components from last to first, so the output order is the reverse of the
	        // display order. Components that are not FormFields, such as the instructions text,
	        // are skipped.
	        for (int i = getComponentCount() - 1; i >= 0; --i) {
	        	
	            component = getComponentAt(i);
	            
	            if (component instanceof FormField) {
	
	                FormField field = (FormField) component;
	            
	                result += field.toString();
	            }
	        }
	
	        result += "</x>";
	        
    	} else {
    		
    		InteractiveComponent component = null;
    		
    		for (int i = getComponentCount() - 1; i >= 0; --i) {
    			
    			component = getComponentAt(i);
    			
    			if (component instanceof MultiTapTextField) {
    			
	    			MultiTapTextField textInput = (MultiTapTextField) component;
	    			
	    			// Both the label and the value are XML-escaped.
	    			result += "<" + Utils.escapeXml(textInput.getLabelText()) + ">";
	    			result += Utils.escapeXml(textInput.getString());
	    			result += "</" + Utils.escapeXml(textInput.getLabelText()) + ">";
    			
    			} else if (component instanceof CheckBoxItem) {
    				
    				CheckBoxItem checkBoxItem = (CheckBoxItem) component;
    				
    				if (checkBoxItem.isChecked()) {
    					// A checked box ends serialization at once with only a remove element,
    					// dropping any text values gathered so far.
    					return "<remove/>";
    				}
    			}
    		}
    		
    	}
    	
        return result;
    }
    
    public final String getNamespace() {
    	return namespace;
    }
    
    private Command cancelCommand;
    private Command okCommand;
    
    private String  title = "";
    
    /**
     * Field initializers run before the constructor body, so the += above appends to an empty
     * string.
     */
    private String instructions = "";
    
    private String namespace = "";
    
    /**
     * Set in the constructor, this chooses which shape toString writes.
     */
    private boolean plainForm;
}
