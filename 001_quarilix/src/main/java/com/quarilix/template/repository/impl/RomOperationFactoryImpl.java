/*
 * Maps an integer operation type to an operation object: types 0, 1, 4, 5 and 7 get a
 * RomOperationImpl, types 2, 3, 6, 8, 9 and 10 get a DirectoryAccessOperation, and any other value
 * raises an NdRomException naming the value.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.NdRomOperationFactory;

public class RomOperationFactoryImpl implements NdRomOperationFactory
{
    public NdRomOperation newRomOperation(int operationType) throws NdRomException
    {
        RomOperationImpl operation;

        switch(operationType)
        {
            case 0:
            case 1:
            case 4:
            case 5:
            case 7:
                operation = new RomOperationImpl(operationType);
                break;
            case 2:
            case 3:
            case 6:
            case 8:
            case 9:
            case 10:
                // Assigned to a RomOperationImpl variable, so DirectoryAccessOperation is a
                // subclass of it.
                operation = new DirectoryAccessOperation(operationType);
                break;
            default:
                throw new NdRomException(NdStrings.formatString("FoundIllegalRomOperationType", String.valueOf(operationType)));
        }
        return operation;
    }
}
