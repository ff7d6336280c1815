/*
 * Identifies a workspace marker by its resource and numeric id, so instances can serve as hash
 * keys; two instances are equal only when both values match.
 */
package com.dralelor.studio.vpm.editor.edit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

class Marker
{
  IResource resource;

  long id;

  Marker()
  {
  }

  Marker(IMarker marker)
  {
    setMarker(marker);
  }

  public void setMarker(IMarker marker)
  {
      // keep resource and id only; the marker is looked up again on demand
    resource = marker.getResource();
    id = marker.getId();
  }

  public int hashCode()
  {
    // Truncates the long id to int; equal instances share an id, so the hash stays consistent with
    // equals.
    return (int) id;
  }

  public boolean equals(Object object)
  {
    if (id == ((Marker)object).id &&
        resource.equals(((Marker)object).resource))
    {
      return true;
    }
    return false;
  }

  public IMarker getMarker()
  {
    return resource.getMarker(id);
  }
}
