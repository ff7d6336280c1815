/*
 * Holds one shared template setup for the plugin: a context-type registry with four script and
 * template context types, and a contribution template store backed by the plugin preference store.
 * Callers get it through getInstance, then evaluate either a template they already hold against
 * their own context, or a stored template found by id with a map of variable values. The id-based
 * path builds a throwaway context, copies the map into it and hands off to the context-based
 * evaluation, so both paths share its empty-input, error and whitespace rules.
 */
package com.dralelor.studio.core.common.text;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.script.ControllerContextType;
import com.dralelor.studio.core.script.DWScriptContextType;
import com.dralelor.studio.core.script.ScriptModuleContextType;
import com.dralelor.studio.core.template.text.ISMLTemplateContextType;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class GenerationTools {

    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static GenerationTools instance = null;

    private TemplateStore templateStore = null;

    private ContextTypeRegistry contextTypeRegistry = null;

    /**
     * All four context types are added to the registry before the store is created over that same
     * registry and loaded.
     */
    private GenerationTools() {
        contextTypeRegistry = new ContributionContextTypeRegistry();
        contextTypeRegistry.addContextType(new ISMLTemplateContextType());
        contextTypeRegistry.addContextType(new DWScriptContextType());
        contextTypeRegistry.addContextType(new ScriptModuleContextType());
        contextTypeRegistry.addContextType(new ControllerContextType());
        templateStore = new ContributionTemplateStore(contextTypeRegistry, BeehivePlugin.getInstance().getPreferenceStore(), "com.dralelor.studio.optionstemplate.store"); //$NON-NLS-1$
        try {
            // A failed load is only logged; the instance is still created and keeps its store,
            // which may then lack the stored templates.
            templateStore.load();
        }
        catch (IOException e) {
            BeehivePlugin.log(e);
        }
    }

    public static GenerationTools getInstance() {
        if (instance == null) {
            instance = new GenerationTools();
        }
        return instance;
    }

    /**
     * Returns "" when the context or template is null, null when evaluation yields no buffer, and
     * otherwise the buffer text; evaluation failures surface as a CoreException.
     */
    public String evaluateTemplate(TemplateContext iTemplateContext, Template iTemplate) throws CoreException {
        String result = ""; //$NON-NLS-1$
        if (iTemplateContext != null && iTemplate != null) {
            TemplateBuffer buffer;
            try {
                buffer = iTemplateContext.evaluate(iTemplate);
            }
            catch (BadLocationException e) {
                // Both kinds of evaluation failure become a CoreException carrying
                // Status.CANCEL_STATUS, so callers cannot tell them apart by status.
                throw new CoreException(Status.CANCEL_STATUS);
            }
            catch (TemplateException e) {
                throw new CoreException(Status.CANCEL_STATUS);
            }
            if (buffer == null) {
                return null;
            }
            result = buffer.getString();
            // Whitespace-only output counts as empty, e.g. "  \n" is returned as ""; non-blank
            // output keeps its surrounding whitespace, so " x " comes back unchanged.
            if (result.trim().length() == 0) {
                result = ""; //$NON-NLS-1$
            }
        }
        return result;
    }

    /**
     * Looks a stored template up by id among the non-deleted templates and evaluates it with the
     * given variable values; returns "" when the store, type or id is null or no template has that
     * id.
     */
    @SuppressWarnings("unchecked")
    public String evaluateTemplate(TemplateContextType iType, String iTemplateId, Map iVariableValues) throws CoreException {
        if (templateStore == null || iType == null || iTemplateId == null) return ""; //$NON-NLS-1$
        TemplatePersistenceData[] datax = templateStore.getTemplateData(false);
        Template template = null;
        // The loop does not stop at a match, so if several entries share the id the last one wins.
        for (int i = 0; i < datax.length; i++) {
            if (iTemplateId.equals(datax[i].getId())) {
                template = datax[i].getTemplate();
            }
        }
        if (template != null) {
            // The context accepts every template and evaluates by translating the pattern into a
            // buffer, then letting the context type resolve its variables against this context,
            // which holds the values set below.
            TemplateContext context = new TemplateContext(iType) {
                @Override
                public boolean canEvaluate(Template template) {
                    return true;
                }

                @Override
                public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException {
                    TemplateTranslator translator = new TemplateTranslator();
                    TemplateBuffer buf = translator.translate(template.getPattern());
                    getContextType().resolve(buf, this);
                    return buf;
                }
            };
            // Keys go through String.valueOf and values through toString, with null values stored
            // as ""; e.g. {name=Cart, id=null} sets name to "Cart" and id to "".
            if (iVariableValues != null) {
                for (Iterator iter = iVariableValues.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry variable = (Map.Entry) iter.next();
                    String value = ""; //$NON-NLS-1$
                    if (variable.getValue() != null) {
                        value = variable.getValue().toString();
                    }
                    context.setVariable(String.valueOf(variable.getKey()), value);
                }
            }
            // Delegating here applies the null-buffer, blank-result and exception rules of the
            // context-based method.
            return evaluateTemplate(context, template);
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns the registry that was filled with the four context types in the constructor and that
     * the store was built on.
     */
    public ContextTypeRegistry getContextTypeRegistry() {
        return contextTypeRegistry;
    }

    public TemplateStore getTemplateStore() {
        return templateStore;
    }
}
