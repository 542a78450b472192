/*
 * Adapts an EvalContext to ConnectionConfig for scripts. It wraps the session's input, primary and
 * secondary rows in ScriptItem objects. Properties are read from the primary item. Values are
 * collected in the input item and handed to the session's PushHandler, which clears the item after
 * each push. Other operations run through session.executeOperation, runById or runOperation. The
 * call methods share one pattern: they require an operation, use empty rows for missing items,
 * reject items that are not ScriptItems or not marked as output, and wrap any ResultCallback in a
 * CallbackAdapter.
 */
package ValtaZa;

import java.util.Vector;

public class RssOperations implements ConnectionConfig {
    /**
     * Receives every pushed row. When it is null, push throws instead of pushing.
     */
    private PushHandler callback = null;
    private EvalContext session = null;
    /**
     * Source of every property read. It stays null if the session has no primary row.
     */
    private ScriptItem primaryItem = null;
    private ScriptItem secondaryItem = null;
    private ScriptItem inputItem = null;

    //-------------------------------------------------------------------------
    public RssOperations(EvalContext session) {
        // Each item is wrapped only if the session supplies that row. The property getters and
        // getValues need a primary row, and push and setInputValue need an input row.
        this.session = session;
        Row item = session.getInput();
        if (item != null) {
            inputItem = new ScriptItem(item);
            // Marked as output, so this item passes the isOutput checks in callWithOutput and
            // callWithOutputs.
            inputItem.setOutput(true);
        }
        item = session.getPrimary();
        if (item != null) {
            primaryItem = new ScriptItem(item);
        }
        item = session.getSecondary();
        if (item != null) {
            secondaryItem = new ScriptItem(item);
            secondaryItem.setOutput(true);
        }
        callback = session.getPushHandler();
    }

    //-------------------------------------------------------------------------
    public RssOperations(EvalContext session,
            ScriptItem primaryItem,
            ScriptItem inputItem,
            ScriptItem secondaryItem,
            PushHandler callback) {
        // inputItem and secondaryItem must be non-null because setOutput is called on both.
        // primaryItem and callback may be null.
        this.session = session;
        this.inputItem = inputItem;
        this.inputItem.setOutput(true);
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.secondaryItem.setOutput(true);
        this.callback = callback;
    }

    //-------------------------------------------------------------------------
    public EvalContext getSession() {
        return session;
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings createItem() {
        // The new empty row is marked as output, so callWithOutput accepts it as an output item.
        Row item = new Row();
        ScriptItem inputItem = new ScriptItem(item);
        inputItem.setOutput(true);
        return inputItem;
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings[] execute(String name,
            ProfileSettings inputItem)
            throws HttpException {
        // The operation is resolved against the top of session.scriptStack and runs with no
        // auxiliary item.
        OperationRef op = new OperationRef(session, session.scriptStack.peek(), name);
        return callInternal(op, inputItem, null);
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings[] executeWithAux(String uri,
            ProfileSettings inputItem,
            ProfileSettings auxItem)
            throws HttpException {
        OperationRef op = new OperationRef(session, session.scriptStack.peek(), uri);
        return callInternal(op, inputItem, auxItem);
    }

    //-------------------------------------------------------------------------
    @Override
    public String getProperty(String propName)
            throws HttpException {
        return primaryItem.getValue(propName);
    }

    //-------------------------------------------------------------------------
    @Override
    public String getIndexedProperty(String propName, int version)
            throws HttpException {
        return primaryItem.getIndexedValue(propName, version);
    }

    //-------------------------------------------------------------------------
    @Override
    public int getPropertyCount(String propName)
            throws HttpException {
        return primaryItem.getValueCount(propName);
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings getPrimaryItem() {
        return primaryItem;
    }

    //-------------------------------------------------------------------------
    @Override
    public java.util.Hashtable<String, String> getValues() {
        // Only non-null values are copied, which also keeps Hashtable.put from throwing on a null
        // value.
        java.util.Hashtable<String, String> values = new java.util.Hashtable<String, String>();
        for (String name : primaryItem.getKeys()) {
            if (primaryItem.getValue(name) != null) {
                values.put(name, primaryItem.getValue(name));
            }
        }
        return values;
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings getSecondaryItem() {
        return secondaryItem;
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings getInputItem() {
        return inputItem;
    }

    //-------------------------------------------------------------------------
    @Override
    public ProfileSettings getRow() {
        // Each call wraps the session's current row in a new ScriptItem.
        return new ScriptItem(session.getCurrentRow());
    }

    //-------------------------------------------------------------------------
    @Override
    public void push() throws HttpException {

        if (callback == null) {
            throw new HttpException(
                    "rsb:push",
                    "Callback can't be null.");
        }

        // The finally block clears the input item even when copying or the handler throws.
        try {
            Row item = inputItem.getItem();

            // With copyResults set, the handler gets a copy. Without it, the handler gets the same
            // Row that removeItem("*") then modifies.
            if (session.settings.copyResults) {
                // Copy the result item
                item = Row.copy(item, true);
            }
            callback.push(session, item);
        } finally {

            // Reset input item
            removeItem("*");
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void pushFeed(String title, String description)
            throws HttpException {
        // Sets both feed fields, then pushes, which also resets the input item.
        inputItem.setValue("rss:title", title);
        inputItem.setValue("rss:description", description);
        push();
    }


    //-------------------------------------------------------------------------
    @Override
    public void setInputValue(String name,
            String value)
            throws HttpException {
        inputItem.setValue(name, value);
    }

    //-------------------------------------------------------------------------
    public void removeItem(String name)
            throws HttpException {
        inputItem.remove(name);
    }

    //-------------------------------------------------------------------------
    @Override
    public Object getObject(String name) {
        return session.lookupObject(name);
    }

    //-------------------------------------------------------------------------
    @Override
    public Object requireObject(String name)
            throws HttpException {
        return session.resolveObject(name);
    }

    //-------------------------------------------------------------------------
    @Override
    public void setObject(String name,
            Object value)
            throws HttpException {
        session.storeObject(name, value);
    }

    //-------------------------------------------------------------------------
    private ProfileSettings[] callInternal(OperationRef op,
            ProfileSettings inputItem,
            ProfileSettings auxItem1)
            throws HttpException {

        Row item2 = null;
        if (inputItem != null) {
            // A ProfileSettings that is not a ScriptItem makes this cast throw ClassCastException.
            item2 = ((ScriptItem) inputItem).getItem();
        }

        Row item3 = null;
        if (auxItem1 != null) {
            item3 = ((ScriptItem) auxItem1).getItem();
        }

        Row item4 = null;
        // The session's secondary row, when present, is always passed as the fourth argument.
        if (secondaryItem != null) {
            item4 = secondaryItem.getItem();
        }
        Vector results = session.executeOperation(op, item2, item3, item4);

        // Each result Row gets a new ScriptItem wrapper. An empty result vector gives an empty
        // array.
        ProfileSettings[] rparams = new ProfileSettings[results.size()];
        for (int i = 0; i < results.size(); i++) {
            rparams[i] = new ScriptItem((Row) results.get(i));
        }
        return rparams;
    }

    //-------------------------------------------------------------------------
    @Override
    public void callById(String item2Restype)
            throws HttpException {
        if (item2Restype == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        // Runs the operation with no input, callback or output rows.
        session.runById(item2Restype, null, null, null, null);
    }

    //-------------------------------------------------------------------------
    @Override
    public void callOperation(Operation op)
            throws HttpException {
        if (op == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        session.runOperation(op, null, null, null, null);
    }

    //-------------------------------------------------------------------------
    @Override
    public void callOperationWithInput(Operation op,
            ProfileSettings inputItem)
            throws HttpException {
        call(null, op, inputItem);
    }

    //-------------------------------------------------------------------------
    @Override
    public void callOperationWithCallback(Operation op,
            ProfileSettings inputItem,
            ResultCallback callback)
            throws HttpException {
        callWithCallback(null, op, inputItem, callback);
    }

    //-------------------------------------------------------------------------
    @Override
    public void callByIdWithInput(String item2Restype,
            ProfileSettings inputItem)
            throws HttpException {
        // The cast to Operation picks the overload, and the id path in call is used.
        call(item2Restype, (Operation) null, inputItem);
    }

    //-------------------------------------------------------------------------
    public void call(String opId,
            Operation op,
            ProfileSettings inputItem)
            throws HttpException {
        // At least one of opId and op is required. When both are given, opId wins at the branch
        // below.
        if (opId == null && op == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        if (inputItem == null) {
            // A missing input becomes an empty row, so the operation always gets a Row.
            inputItem = new ScriptItem(new Row());
        }
        // Unlike callInternal, a non-ScriptItem input is rejected with an HttpException rather
        // than a cast failure.
        if (inputItem instanceof ScriptItem) {
            ScriptItem empInputItem = (ScriptItem) inputItem;
            if (opId != null) {
                session.runById(opId, empInputItem.getItem(), null, null, null);
            } else {
                session.runOperation(op, empInputItem.getItem(), null, null, null);
            }
        } else {
            throw new HttpException(
                    "rsb:call",
                    "The input item used with the call is not a valid RSSBus item.");
        }
    }

    //-------------------------------------------------------------------------
    public void callWithCallback(String opId,
            Operation op,
            ProfileSettings inputItem,
            ResultCallback callback)
            throws HttpException {
        if (opId == null && op == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        if (inputItem == null) {
            inputItem = new ScriptItem(new Row());
        }
        if (inputItem instanceof ScriptItem) {
            ScriptItem empInputItem = (ScriptItem) inputItem;
            // The caller's ResultCallback is wrapped before being handed to the session.
            CallbackAdapter localCallback = new CallbackAdapter(callback);
            if (opId != null) {
                session.runById(opId, empInputItem.getItem(), localCallback, null, null);
            } else {
                session.runOperation(op, empInputItem.getItem(), localCallback, null, null);
            }
        } else {
            throw new HttpException(
                    "rsb:call",
                    "The input item used with the call is not a valid RSSBus item.");
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public void callOperationWithOutput(Operation op,
            ProfileSettings inputItem,
            ResultCallback callback,
            ProfileSettings outputItem)
            throws HttpException {
        callWithOutput(null, op, inputItem, callback, outputItem);
    }

    //-------------------------------------------------------------------------
    public void callWithOutput(String opId,
            Operation op,
            ProfileSettings inputItem,
            ResultCallback callback,
            ProfileSettings outputItem)
            throws HttpException {
        if (opId == null && op == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        if (inputItem == null) {
            inputItem = new ScriptItem(new Row());
        }
        // The default output row is marked as output, so it passes the check below.
        if (outputItem == null) {
            outputItem = new ScriptItem(new Row());
            ((ScriptItem) outputItem).setOutput(true);
        }
        if (inputItem instanceof ScriptItem) {
            ScriptItem empInputItem = (ScriptItem) inputItem;
            if (outputItem instanceof ScriptItem) {
                ScriptItem empOutputItem = (ScriptItem) outputItem;
                // Rejects items not marked as output. Passing getPrimaryItem() throws here, while
                // getInputItem(), getSecondaryItem() and createItem() pass.
                if (!empOutputItem.isOutput()) {
                    throw new HttpException(
                            "rsb:call",
                            "Input item cannot be used as an output item for another operation.");
                }
                CallbackAdapter localCallback = new CallbackAdapter(callback);
                if (opId != null) {
                    session.runById(opId, empInputItem.getItem(), localCallback, empOutputItem.getItem(), null);
                } else {
                    session.runOperation(op, empInputItem.getItem(), localCallback, empOutputItem.getItem(), null);
                }
            } else {
                throw new HttpException(
                        "rsb:call",
                        "The input item used with the call is not a valid RSSBus item.");
            }
        } else {
            throw new HttpException(
                    "rsb:call",
                    "The input item used with the call is not a valid RSSBus item.");
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void callByIdWithOutputs(String opId,
            ProfileSettings inputItem,
            ResultCallback callback,
            ProfileSettings outputItem1,
            ProfileSettings outputItem2)
            throws HttpException {
        callWithOutputs(opId, null, inputItem, callback, outputItem1, outputItem2);
    }

    //-------------------------------------------------------------------------
    public void callWithOutputs(String opId,
            Operation op,
            ProfileSettings inputItem,
            ResultCallback callback,
            ProfileSettings outputItem1,
            ProfileSettings outputItem2)
            throws HttpException {
        // Here only opId is checked: a null opId throws even if op is given.
        if (opId == null) {
            throw new HttpException(
                    "rsb:call",
                    "The operation must be specified.");
        }
        if (inputItem == null) {
            inputItem = new ScriptItem(new Row());
        }
        // Each missing output becomes a fresh empty row marked as output.
        if (outputItem1 == null) {
            outputItem1 = new ScriptItem(new Row());
            ((ScriptItem) outputItem1).setOutput(true);
        }
        if (outputItem2 == null) {
            outputItem2 = new ScriptItem(new Row());
            ((ScriptItem) outputItem2).setOutput(true);
        }
        if (inputItem instanceof ScriptItem) {
            ScriptItem empInputItem = (ScriptItem) inputItem;
            if (outputItem1 instanceof ScriptItem) {
                ScriptItem empOutputItem1 = (ScriptItem) outputItem1;
                if (outputItem2 instanceof ScriptItem) {
                    ScriptItem empOutputItem2 = (ScriptItem) outputItem2;
                    // Both outputs must be marked as output; the first item that fails stops the
                    // call.
                    if (!empOutputItem1.isOutput()) {
                        throw new HttpException(
                                "rsb:call",
                                "Input item cannot be used as an output item for another operation.");
                    }
                    if (!empOutputItem2.isOutput()) {
                        throw new HttpException(
                                "rsb:call",
                                "Input item cannot be used as an output item for another operation.");
                    }
                    CallbackAdapter localCallback = new CallbackAdapter(callback);
                    if (opId != null) {
                        session.runById(opId, empInputItem.getItem(), localCallback, empOutputItem1.getItem(), empOutputItem2.getItem());
                    } else {
                        session.runOperation(op, empInputItem.getItem(), localCallback, empOutputItem1.getItem(), empOutputItem2.getItem());
                    }
                } else {
                    throw new HttpException(
                            "rsb:call",
                            "The input item used with the call is not a valid RSSBus item.");
                }
            } else {
                throw new HttpException(
                        "rsb:call",
                        "The input item used with the call is not a valid RSSBus item.");
            }
        } else {
            throw new HttpException(
                    "rsb:call",
                    "The input item used with the call is not a valid RSSBus item.");
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public CallHandle createCall(Operation op,
            ProfileSettings input)
            throws HttpException {
        // The returned handle is bound to this instance, with the given operation and input.
        return new OperationCall(this, op, input);
    }
}
