/*
 * Acts as the root name scope, backed by an array of metadata providers. It has no parent and
 * refuses new members. Lookups and member listings are delegated to the providers in array order.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.metadata.IMetadataProvider;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;

public class GlobalScope implements INameScope {

    private IMetadataProvider[] metadataProviders;

    public GlobalScope(IMetadataProvider[] metadataProviders) {
        this.metadataProviders = metadataProviders;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.metadata.INameScope#lookup(java.lang.String)
     */
    @Override
    public INamedObject[] lookup(String name) {
        // Returns the first non-null answer, even an empty array, so earlier providers shadow
        // later ones for the same name; null means no provider knew the name.
        for (int i = 0, numMetaDataProviders = metadataProviders.length; i < numMetaDataProviders; i++) {
            IMetadataProvider nextMDP = metadataProviders[i];
            INamedObject[] nextResult;
            if ((nextResult = nextMDP.lookup(name)) != null) {
                return nextResult;
            }
        }
        return null;
    }

    public boolean isGlobalScope() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.metadata.INameScope#getDeclaredMembers()
     */
    @Override
    public INamedObject[] getDeclaredMembers() {
        // Two passes: the first collects each provider's members and the total count so the result
        // is allocated once. For example, batches of 2 and 3 give length 5, with the second batch
        // copied to offsets 2 to 4.
        int length = 0;
        INamedObject[][] nextMetaData = new INamedObject[metadataProviders.length][];
        for (int i = 0, numMetaDataProviders = metadataProviders.length; i < numMetaDataProviders; i++) {
            INamedObject[] nextBatch = metadataProviders[i].getDeclaredMembers();
            nextMetaData[i] = nextBatch;
            length += nextBatch.length;
        }
        INamedObject[] result = new INamedObject[length];
        int offset = 0;
        for (int i = 0, numMetaDataProviders = metadataProviders.length; i < numMetaDataProviders; i++) {
            INamedObject[] nextBatch = nextMetaData[i];
            for (int j = 0, nextBatchLength = nextBatch.length; j < nextBatchLength; j++) {
                result[offset + j] = nextBatch[j];
            }
            offset += nextBatch.length;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.metadata.INameScope#getParentScope()
     */
    @Override
    public INameScope getParentScope() {
        return null;
    }

    @Override
    public void addDeclaredMember(INamedObject declaredMember) {
        // Global members come only from the providers, so declaring into this scope always throws.
        throw new UnsupportedOperationException("GlobalScope.addDeclaredMember()");
    }

    public int compareTo(Object arg0) {
        // Orders objects by the difference of their identity hash codes; comparing an object with
        // itself gives 0.
        return System.identityHashCode(arg0) - System.identityHashCode(this);
    }

}
