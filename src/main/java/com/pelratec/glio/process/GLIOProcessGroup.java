/*
 * Runs an ordered list of child processes as one process on the GL thread, passing the
 * input/output pair through each child in turn. Orientation and flip are forwarded to every child
 * and read from the first child. Opacity is forwarded and read the same way only when
 * useGroupOpacity is set. Release and destroy reach the children before the group's own buffers.
 */
package com.pelratec.glio.process;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOProcessGroup extends GLIOProcess {

	/**
	 * List order is run order, and a process added twice runs twice.
	 */
	private ArrayList<GLIOProcess> processes = new ArrayList<GLIOProcess>();
	public boolean useGroupOpacity;

	@Override
	public void release() {
		for(GLIOProcess process : processes) {
			process.release();
		}

		super.release();
	}

	@Override
	public void destroy() {

		for(GLIOProcess process : processes) {
			process.destroy();
		}

		super.destroy();

	}


	@Override
	public void setOpacity(float opacity) {
		super.setOpacity(opacity);

		if(useGroupOpacity) {
			for(GLIOProcess process : processes) {
				process.setOpacity(opacity);
			}
		}
	}

	@Override
	public float getOpacity() {
		// With group opacity, the first child's value is reported even if the children were later
		// set individually.
		if(useGroupOpacity && processes.size() != 0) {
			return processes.get(0).getOpacity();
		} else {
			return super.getOpacity();
		}
	}

	@Override
	public Orientation getOrientation() {
		// The loop returns on its first pass, giving the first child's value, or DEGREE_0 when the
		// list is empty. setOrientation never sets the group's own field.
		for(GLIOProcess process : processes) {
			return process.getOrientation();
		}

		return Orientation.DEGREE_0;
	}

	@Override
	public void setOrientation(Orientation orientation) {
		for(GLIOProcess process : processes) {
			process.setOrientation(orientation);
		}
	}

	@Override
	public Flip getFlip() {
		for(GLIOProcess process : processes) {
			return process.getFlip();
		}

		return Flip.NONE;
	}

	@Override
	public void setFlip(Flip flip) {
		for(GLIOProcess process : processes) {
			process.setFlip(flip);
		}
	}

	public void addProcess(GLIOProcess process) {
		processes.add(process);
	}

	public void removeProcess(GLIOProcess process) {
		processes.remove(process);
	}


	public GLIOProcess getProcess(int index) {
		// Returns null past the end; a negative index reaches ArrayList.get, which throws
		// IndexOutOfBoundsException.
		if(processes.size() > index) {
			return processes.get(index);
		}
		else {
			return null;
		}
	}

	public ArrayList<GLIOProcess> getProcesses() {
		// This is the live list, so edits to it change the group.
		return processes;
	}

	@Override
	public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, final boolean destroyLast) {

		// The AtomicReference carries the result out of the runnable, and it is read after
		// runSyncOnGLThread returns.
		final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();
		GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (processes.size() > 0) {
					inputOutput.set(inputOutputBuffer);

					for (GLIOProcess process : processes) {
						// Each child sizes the pair's output, possibly to its own cache buffer,
						// then processes with destroyLast false. The group then calls swapBuffers
						// after each child and once more after the loop.
						inputOutput.set(process.processInputOutputBufferWithInputOutputBuffer(inputOutput.get()));

						process.processWithInputOutputBuffer(inputOutput.get(), false);

						inputOutput.get().swapBuffers();
					}

					inputOutput.get().swapBuffers();
				} else {
					inputOutput.set(inputOutputBuffer);

					// With no children, the output aliases the input, so the image passes through
					// unchanged.
					inputOutput.get().outputBuffer = inputOutput.get().inputBuffer;
				}
			}
		});

		if (destroyLast) {
			this.destroy();
		}

		return inputOutput.get();
	}

}
