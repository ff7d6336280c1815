/*
 * Represents one locale-dependent file whose children are its locale variants, one
 * BeehiveLocaleDependendFileElement per source entry. loadChildren syncs those children with
 * getSourceEntries by mark and sweep. The getLocaleDependFileElement overloads find a variant by
 * file, resource, locale or entry, and createChild answers requests for the variant type with the
 * existing child of that locale instead of a new one. isVisibleInContext decides whether the file
 * shows in a search context, where a file at the same path in another context cartridge hides this
 * one.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Beehive object type to handle locale-dependend files in cartridges.
 * 
 */
public class BeehiveLocaleDependendFile extends BeehiveLocaleDependendElement implements IContextVisibleElement
{
        /**
         * Existing variant objects are kept while their entry is still present, and one is created
         * per new entry, so elements survive a reload when their entries match by equals.
         */
        protected void loadChildren() throws CoreException
        {
                /*
                 * Defensive: Mark everything as to be deleted
                 */
                BeehiveElement[] elements = this.getLocaleDependendFileElements();
                // Every current variant starts marked; those matched below are unmarked and the
                // rest are removed at the end.
                for (int i = 0; i < elements.length; i++)
                {
                        elements[i].markForDeletion(true);
                }
                // The registry chooses the concrete variant class, so a registry subclass can
                // substitute its own.
                Class elementType = this.getLocaleDependendElementRegistry().getLocaleDependendFileElementClass();
                try
                {
                        IBeehiveLocaleDependendSourceEntry[] entries = this.getSourceEntries();
                        for (int i = 0; i < entries.length; i++)
                        {
                                BeehiveLocaleDependendFileElement element = this.getLocaleDependFileElement(entries[i]);
                                if (element != null)
                                {
                                        element.markForDeletion(false);
                                }
                                else
                                {
                                        this.createChild(elementType, entries[i]);
                                }
                        }
                }
                finally
                {
                        // Being in finally, the sweep also runs when reading the entries fails,
                        // dropping each variant not yet unmarked at that point.
                        this.removeDeletionMarkedChildren();
                }
        }

        public BeehiveElement[] getLocaleDependendFileElements()
        {
                return this.getTypedAndCompatibleChildren(BeehiveLocaleDependendFileElement.class);
        }

        /**
         * Finds the variant whose entry's File equals the given one; null input returns null
         * without a search.
         */
        public BeehiveLocaleDependendFileElement getLocaleDependFileElement(final File file)
        {
                if (file != null)
                {
                        return (BeehiveLocaleDependendFileElement) this.getFirstMatchingElement(this.getLocaleDependendFileElements(), new IBeehiveElementFilter()
                        {
                                public boolean accept(BeehiveElement _element)
                                {
                                        return file.equals(((BeehiveLocaleDependendFileElement) _element).getSourceEntry().getFile());
                                }
                        });
                }
                return null;
        }

        /**
         * The same lookup by workspace resource, compared with the entry's resource through
         * equals.
         */
        public BeehiveLocaleDependendFileElement getLocaleDependFileElement(final IResource file)
        {
                if (file != null)
                {
                        return (BeehiveLocaleDependendFileElement) this.getFirstMatchingElement(this.getLocaleDependendFileElements(), new IBeehiveElementFilter()
                        {
                                public boolean accept(BeehiveElement _element)
                                {
                                        return file.equals(((BeehiveLocaleDependendFileElement) _element).getSourceEntry().getResource());
                                }
                        });
                }
                return null;
        }

        /**
         * The match by locale id uses String.equals, so it is exact and case-sensitive: "de_de"
         * does not find a "de_DE" variant.
         */
        public BeehiveLocaleDependendFileElement getLocaleDependFileElement(final String language)
        {
                if (language != null)
                {
                        return (BeehiveLocaleDependendFileElement) this.getFirstMatchingElement(this.getLocaleDependendFileElements(), new IBeehiveElementFilter()
                        {
                                public boolean accept(BeehiveElement _element)
                                {
                                        return language.equals(((BeehiveLocaleDependendFileElement) _element).getSourceEntry().getLocale());
                                }
                        });
                }
                return null;
        }

        /**
         * Matches on the entry itself through equals; loadChildren relies on this to recognise
         * entries that already have a variant.
         */
        public BeehiveLocaleDependendFileElement getLocaleDependFileElement(final IBeehiveLocaleDependendSourceEntry entry)
        {
                if (entry != null)
                {
                        return (BeehiveLocaleDependendFileElement) this.getFirstMatchingElement(this.getLocaleDependendFileElements(), new IBeehiveElementFilter()
                        {
                                public boolean accept(BeehiveElement _element)
                                {
                                        return entry.equals(((BeehiveLocaleDependendFileElement) _element).getSourceEntry());
                                }
                        });
                }
                return null;
        }

        /**
         * @see BeehiveElement#createChild(BElement, String)
         */
        protected BeehiveElement createChild(BElement _type, String _identification) throws CoreException
        {
                try
                {
                        // For the registry's variant class, the identification is read as a locale
                        // and the existing variant of that locale is returned, with nothing new
                        // created. Other types go to the generic creation.
                        if (_type != null && _type.getElementClass() == this.getLocaleDependendElementRegistry().getLocaleDependendFileElementClass())
                        {
                                return this.getLocaleDependFileElement(_identification);
                        }
                        else
                        {
                                return super.createChild(_type, _identification);
                        }
                }
                catch (ClassNotFoundException e)
                {
                        // A ClassNotFoundException from resolving the element class is wrapped so
                        // callers see a CoreException.
                        throw new BeehiveCoreException(this, "Cannot create child.", e);
                }
        }

        /**
         * @see IContextVisibleElement#isVisibleInContext(BeehiveElementSearchContext)
         */
        public boolean isVisibleInContext(BeehiveElementSearchContext _context)
        {
                /*
                 * No context
                 */
                if (_context == null)
                {
                        // Without a context every file is visible.
                        return true;
                }
                /*
                 * Check the cartridges of all contexts
                 */
                BeehiveElement[] contexts = _context.getContextElements();
                // This path is looked up in other cartridges' registries to detect a file at the
                // same relative path.
                String sourcePath = this.getPath();
                // Contexts are checked in order and the first one that decides wins: a context in
                // this file's cartridge gives true, and one whose cartridge's registry has a file
                // at the same path gives false. Example: with contexts from cartridges A and B,
                // where A has a file at this path and this file belongs to B, the answer is false
                // because A is checked first.
                for (int i = 0; i < contexts.length; i++)
                {
                        BeehiveElement cartridge = contexts[i].getCartridge();
                        if (cartridge != null)
                        {
                                /*
                                 * Directly on the same cartridge
                                 */
                                if (cartridge.equals(this.getCartridge()))
                                {
                                        return true;
                                }
                                /*
                                 * Check for overloads on other cartridges
                                 */
                                BeehiveLocaleDependendElementRegistry lib = this.getLocaleDependendElementRegistry().getLocaleDependendElementRegistry(cartridge);
                                if ((lib != null))
                                {
                                        /*
                                         * Overload? No visibility.
                                         */
                                        if (lib.getElementByPath(sourcePath) instanceof BeehiveLocaleDependendFile)
                                        {
                                                return false;
                                        }
                                }
                        }
                }
                // No context cartridge matched this file's cartridge, so the file is not visible.
                return false;
        }

        public BeehiveElement[] affectsVisibilityInContext(IBeehiveElementChangeEvent _event, BeehiveElementSearchContext _context)
        {
                // Changes to this file report no further elements whose visibility depends on it.
                return null;
        }
}
