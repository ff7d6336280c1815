/*
 * Transfer type that carries Beehive elements as serialized handle identifiers plus working-copy
 * flags, not as the objects themselves. javaToNative writes two parallel arrays into a byte
 * stream. nativeToJava reads them back in the same order and asks the element manager to recreate
 * each element. Callers reach the one shared instance through getInstance.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class BeehiveElementTransfer extends ByteArrayTransfer {
	
	/**
	 * Must stay declared before TYPE_NAME, because static fields initialise in textual order and
	 * TYPE_NAME calls hashCode on this instance.
	 */
	private static BeehiveElementTransfer instance = new BeehiveElementTransfer();
	
	/**
	 * Adding the current time and the instance hash gives each JVM run its own registered format
	 * name.
	 */
	private static final String TYPE_NAME = "beehive-element-transfer-format" + System.currentTimeMillis() + ":" + instance.hashCode();  //$NON-NLS-1$
	private static final int TYPE_ID = registerType( TYPE_NAME );
	
	
	public static BeehiveElementTransfer getInstance() {
		return instance;
	}
	
	private BeehiveElementTransfer() {
		super(); 
	}
	
	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}
	
	@Override
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME };
	}

	@Override
	protected void javaToNative( Object data, TransferData transferData ) {
		// Data of any other type is ignored and nothing is written.
		if( data instanceof BeehiveElement[] )
		{
			BeehiveElement[] elements = (BeehiveElement[])data;
			
			String[] identifiers = new String[elements.length];
			boolean[] isDirty = new boolean[elements.length];
			
			// Index i of both arrays describes the same element; for two elements the stream holds
			// a String[2] followed by a boolean[2].
			for( int i=0; i<elements.length; i++ )
			{
				identifiers[i] = elements[i].getHandleIdentifier();
				isDirty[i] = elements[i].isWorkingCopy();
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream( out );
				
				oos.writeObject( identifiers );
				oos.writeObject( isDirty );
	
				super.javaToNative( out.toByteArray(), transferData );
			}
			catch( IOException e )
			{
				BeehivePlugin.log( e );
			}
		}
	}
	
	@Override
	protected Object nativeToJava( TransferData transferData ) {
		byte[] bytes = (byte[])super.nativeToJava( transferData );
		BeehiveElement[] result = null;
		
		if( bytes != null )
		{
			try
			{
				ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes ) ) {
					@Override
					protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						
						// Only the two array types and String pass; any other class raises
						// InvalidClassException, an IOException, which is logged and yields a null
						// result.
						if( !name.equals( String[].class.getName() ) && !name.equals( boolean[].class.getName() ) && !name.equals( String.class.getName() ) )
							throw new InvalidClassException( name, "Unexpected class in transfer data" );
						
						return super.resolveClass( desc );
					}
				};
				
				String[] identifiers = (String[])in.readObject();
				boolean[] isDirty = (boolean[])in.readObject();
				
				BeehiveElement[] elements = new BeehiveElement[identifiers.length];
				
				// Each element is rebuilt from its identifier and the working-copy flag at the
				// same index.
				for( int i=0; i<identifiers.length; i++ )
					elements[i] = BeehiveElementManager.getInstance().create( identifiers[i], isDirty[i] );
				
				result = elements;
			}
			catch( ClassNotFoundException e )
			{
				BeehivePlugin.log( e );
			}
			catch( CoreException e )
			{
				BeehivePlugin.log( e );
			}
			catch( IOException e )
			{
				BeehivePlugin.log( e );
			}
		}
		
		return result;
	}
}
