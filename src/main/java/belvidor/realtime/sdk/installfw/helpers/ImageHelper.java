/*
 * Keeps a lazily built set of named SWT images for the installer UI in two places under the same
 * keys: a map of descriptors and a JFace ImageRegistry. The first call to getImage or
 * getImageDescriptor builds both and declares the eight shared images from the class path, and
 * further images can be added with declareImage. dispose releases the registry and forgets both,
 * so the next lookup rebuilds them and declares the shared images again.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

import belvidor.realtime.sdk.installfw.core.InstallException;

// TODO: Add JavaDoc
public class ImageHelper
{
    
    // /////////////// //
    // Member Fields   //
    // /////////////// //
    
    private static ImageHelper image_helper = null;
    
    /**
     * Descriptor map. It is null until first use and again after dispose, and it is always set or
     * cleared together with image_registry.
     */
    private Map<String, ImageDescriptor> image_descriptors = null;
    
    private ImageRegistry image_registry = null;
    
    
    // ////////////////// //
    // Constructors/Inits //
    // ////////////////// //
    
    protected ImageHelper()
    {
    }
    
    
    // //////////////// //
    // Class Methods    //
    // //////////////// //
    
    public static ImageHelper getInstance()
    {
        if (image_helper == null)
        {
            image_helper = new ImageHelper();
        }
        return image_helper;
    }
    
    
    // ///////////////// //
    // Image Management  //
    // ///////////////// //
    
    public void declareImage(String key, ImageDescriptor descriptor)
    {
        // Create the image to check whether it is valid or not
        Image image = descriptor.createImage(false);
        // With false, createImage returns null rather than JFace's missing-image picture when the
        // data cannot be loaded. A trial image is therefore built and disposed at once, only to
        // prove the descriptor works before it is stored.
        if (image != null)
        {
            // Dispose of the image
            image.dispose();
            
            // Add the descriptor to the internal map
            getImageDescriptors().put(key, descriptor);
            
            // Add image to the registry
            getImageRegistry().put(key, descriptor);
        }
        else
        {
            // An image that cannot be loaded fails here, when it is declared, instead of later
            // when it is first displayed.
            throw new InstallException("Unable to declare image \"" + key + "\".", 2);
        }
    }
    
    
    public void declareImage(String key, String path)
    {
        // Class.getResource resolves the path against this class. A path without a leading slash,
        // such as IMAGE_PATH + "error.png", is looked up under this class's package folder.
        declareImage(key, ImageDescriptor.createFromURL(this.getClass().getResource(path)));
    }
    
    
    public void dispose()
    {
        if (image_registry == null)
        {
            return;
        }
        
        image_registry.dispose();
        // Clearing both fields makes the next getImage or getImageDescriptor rebuild the registry
        // and declare the shared images again. A second dispose call returns early because
        // image_registry is already null.
        image_registry = null;
        image_descriptors = null;
    }
    
    
    public Image getImage(String key)
    {
        // The registry creates and caches each image from its descriptor and owns it until
        // dispose, so callers must not dispose the returned image.
        return getImageRegistry().get(key);
    }
    
    
    public ImageDescriptor getImageDescriptor(String key)
    {
        return getImageDescriptors().get(key);
    }
    
    
    // ////////////////// //
    // Internal Methods   //
    // ////////////////// //
    
    protected void declareImages()
    {
        // The keys are the Constants names, and declareSharedImage prefixes each file name with
        // IMAGE_PATH.
        declareSharedImage(Constants.IMG_DLG_HEADER, "header.png");
        declareSharedImage(Constants.IMG_DLG_BANNER, "banner.png");
        declareSharedImage(Constants.IMG_DLG_ICON_16, "setup16.png");
        declareSharedImage(Constants.IMG_DLG_ICON_32, "setup32.png");
        declareSharedImage(Constants.IMG_VIEW_ERROR, "error.png");
        declareSharedImage(Constants.IMG_VIEW_INFO, "info.png");
        declareSharedImage(Constants.IMG_VIEW_REFRESH, "refresh.png");
        declareSharedImage(Constants.IMG_VIEW_WARNING, "warning.png");
    }
    
    protected void declareSharedImage(String key, String path)
    {
        declareImage(key, IMAGE_PATH + path);
    }
    
    // /////////////////// //
    // Image Descriptors   //
    // /////////////////// //
    
    protected Map<String, ImageDescriptor> getImageDescriptors()
    {
        if (image_descriptors == null)
        {
            // Both fields are set before declareImages runs because declareImage calls back into
            // getImageDescriptors and getImageRegistry. If either field were still null, those
            // calls would start the build again and recurse.
            image_registry = new ImageRegistry();
            image_descriptors = new HashMap<>();
            declareImages();
        }
        return image_descriptors;
    }
    
    
    // /////////////////// //
    // Image Registry      //
    // /////////////////// //
    
    protected ImageRegistry getImageRegistry()
    {
        // This is the same build as in getImageDescriptors, so whichever getter runs first sets up
        // both fields.
        if (image_registry == null)
        {
            image_registry = new ImageRegistry();
            image_descriptors = new HashMap<>();
            declareImages();
        }
        return image_registry;
    }

    
    // /////////////////// //
    // Constants           //
    // /////////////////// //
    
    public static final String IMAGE_PATH = "resources/images/"; //$NON-NLS-1$
    
    /**
     * Registry keys for the shared images, each equal to its own constant name.
     */
    public class Constants
    {
        public static final String IMG_DLG_HEADER = "IMG_DLG_HEADER";
        public static final String IMG_DLG_BANNER = "IMG_DLG_BANNER";
        public static final String IMG_DLG_ICON_16 = "IMG_DLG_ICON_16";
        public static final String IMG_DLG_ICON_32 = "IMG_DLG_ICON_32";
        public static final String IMG_VIEW_ERROR = "IMG_VIEW_ERROR";
        public static final String IMG_VIEW_INFO = "IMG_VIEW_INFO";
        public static final String IMG_VIEW_REFRESH = "IMG_VIEW_REFRESH";
        public static final String IMG_VIEW_WARNING = "IMG_VIEW_WARNING";
    }

}
